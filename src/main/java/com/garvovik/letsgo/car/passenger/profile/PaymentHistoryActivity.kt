/*
 * Screen that lists the passenger's payment history and shows the current balance. onCreate builds
 * the toolbar and an empty list, then starts two independent requests. History goes through
 * PaymentHistoryInteractor, which reports back via onDataLoaded or onFailure, and balance goes
 * through BalanceInteractor, which calls updateBalance. The list must be set up before the history
 * request so that a reply has an adapter to fill. Every error path shows the same connection-error
 * toast, except unauthorized, which logs the user out.
 */
package com.garvovik.letsgo.car.passenger.profile

import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.basenetwork.BaseNetworkView
import com.garvovik.letsgo.car.passenger.commons.GlobalFactory
import com.garvovik.letsgo.car.passenger.commons.PersistentGlobalState
import com.garvovik.letsgo.car.passenger.commons.ServerCaller
import com.garvovik.letsgo.car.passenger.commons.androidutilities.logout
import com.garvovik.letsgo.car.passenger.riderequesting.BalanceCallback
import com.garvovik.letsgo.car.passenger.riderequesting.BalanceInteractor

class PaymentHistoryActivity : AppCompatActivity(), BaseNetworkView, BalanceCallback {

    /**
     * Built with the activity itself when the activity is constructed, but only called from
     * onCreate onward.
     */
    val interactor = PaymentHistoryInteractor(this, ServerCaller())
    val persistentGlobalState: PersistentGlobalState = GlobalFactory.getPersistentGlobalState()
    var paymentHistoryAdapter: PaymentHistoryAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_history)

        val appBarLayout: AppBarLayout = findViewById(R.id.paymentAppbar)
        val mainToolbar = appBarLayout.findViewById<Toolbar>(R.id.paymentToolbar)

        setupToolbar(mainToolbar)
        setupRecyclerView()

        interactor.onViewLoaded()
        getUserBalance()
    }

    /**
     * Passes this activity as context, network view and balance callback; the reply lands in
     * updateBalance.
     */
    private fun getUserBalance() {
        BalanceInteractor(this, this, ServerCaller(),
                persistentGlobalState, this).getBalance()
    }

    private fun setupToolbar(mainToolbar: Toolbar) {
        mainToolbar.title = getString(R.string.payment_history)
        setSupportActionBar(mainToolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun setupRecyclerView() {

        val paymentHistoryRecyclerView: RecyclerView = findViewById(R.id.paymentHistoryRecyclerView)
        // Starts empty; onDataLoaded later swaps in a new list rather than adding to this one.
        var entries: ArrayList<PaymentHistoryDto> = ArrayList()

        paymentHistoryRecyclerView.setHasFixedSize(true)
        paymentHistoryRecyclerView.layoutManager = LinearLayoutManager(this)

        paymentHistoryAdapter = PaymentHistoryAdapter(this, entries)
        paymentHistoryRecyclerView.adapter = paymentHistoryAdapter
    }

    /**
     * Drops entries whose amount is exactly 0.0, so amounts 5.0, 0.0 and -2.0 give two rows. It
     * then replaces the adapter's list and redraws it all.
     */
    fun onDataLoaded(entries: ArrayList<PaymentHistoryDto>) {

        val finalEntries: List<PaymentHistoryDto> = entries.filter { it.amount != 0.0 }

        paymentHistoryAdapter?.entries = ArrayList(finalEntries)
        paymentHistoryAdapter?.notifyDataSetChanged()

    }

    override fun unauthorized() {
        logout(this)
    }

    /**
     * Writes the raw Double text, so 12.5 shows as "12.5" with no currency.
     */
    override fun updateBalance(balanceResponse: BalanceResponse) {
        findViewById<TextView>(R.id.userBalance).text = balanceResponse.balance.toString()
    }

    /**
     * Shared by every failure callback of PaymentHistoryInteractor.
     */
    fun onFailure() {
        Toast.makeText(this, R.string.connection_error, Toast.LENGTH_SHORT).show()
    }

    override fun invalidRequest() {
        Toast.makeText(this, R.string.connection_error, Toast.LENGTH_SHORT).show()
    }

    override fun unknownError() {
        Toast.makeText(this, R.string.connection_error, Toast.LENGTH_SHORT).show()
    }

    override fun connectionError() {
        Toast.makeText(this, R.string.connection_error, Toast.LENGTH_SHORT).show()
    }
}
