/*
 * Shows the call-center terminated rides in a portrait list under a toolbar with the up button
 * enabled. onCreate builds the RecyclerView around an empty adapter and creates the interactor
 * with this activity as its RidesListView. Every onResume shows the shared MyProgressDialog and
 * asks the interactor for rides. Results come back through the RidesListView callbacks:
 * updateEntries refills the adapter, and each error callback shows a short toast. Every callback
 * dismisses the progress dialog first, and an unauthorized reply also logs the user out.
 */
package com.garvovik.letsgo.car.passenger.views.terminatedrides

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.ServerCaller
import com.garvovik.letsgo.car.passenger.commons.androidutilities.logout
import com.garvovik.letsgo.car.passenger.commons.androidutilities.MyProgressDialog
import com.garvovik.letsgo.car.passenger.previous_rides.PreviousRequestsAdapter
import com.garvovik.letsgo.car.passenger.previous_rides.RideWithDriverDTO
import com.garvovik.letsgo.car.passenger.previous_rides.RidesListView

import java.util.ArrayList

class CallCenterTerminatedRidesActivity : AppCompatActivity(), RidesListView {

    /**
     * Starts on an empty list and is refilled only by updateEntries.
     */
    lateinit var historyEntriesAdapter: PreviousRequestsAdapter
    lateinit var interactor: TerminatedRidesInteractor

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_previous_rides)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Runs before the interactor exists, so the lateinit adapter is set before any reply can
        // reach updateEntries.
        setupRecyclerView()
        interactor = TerminatedRidesInteractor(this, ServerCaller())
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitleTextColor(Color.WHITE)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
    }

    private fun setupRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.previous_requests_rec_view)

        val previousRequests = ArrayList<RideWithDriverDTO>()
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(this)
        historyEntriesAdapter = PreviousRequestsAdapter(this, previousRequests,true)
        recyclerView.adapter = historyEntriesAdapter
    }

    /**
     * Dismisses the dialog shown in onResume, then toasts and logs out.
     */
    override fun unauthorized() {
        dismissProgressDialog()
        Toast.makeText(this, R.string.unauthorized, Toast.LENGTH_SHORT).show()
        logout(this)
    }

    override fun invalidRequest() {
        dismissProgressDialog()
        Toast.makeText(this, R.string.invalid_request, Toast.LENGTH_SHORT).show()
    }

    override fun unknownError() {
        dismissProgressDialog()
        Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show()
    }

    override fun connectionError() {
        dismissProgressDialog()
        Toast.makeText(this, R.string.connection_error, Toast.LENGTH_SHORT).show()
    }

    /**
     * Swaps in the new data, then redraws the whole list.
     */
    override fun updateEntries(previousRides: ArrayList<RideWithDriverDTO>) {
        dismissProgressDialog()
        historyEntriesAdapter.updateDataSet(previousRides)
        historyEntriesAdapter.notifyDataSetChanged()
    }

    fun dismissProgressDialog() {
        MyProgressDialog.dismiss()
    }

    /**
     * Fetching here instead of in onCreate reloads the list each time the screen comes back to the
     * foreground.
     */
    override fun onResume() {
        super.onResume()
        // The dialog is shared, so its message and context are reset to this screen before each
        // show.
        MyProgressDialog.setMessageAndContext(getString(R.string.getting_rides_list), this)
        MyProgressDialog.show()
        interactor.getRides()
    }
}
