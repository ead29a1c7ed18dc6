/*
 * Shows the passenger's rides in a RecyclerView, listing either previous rides or ongoing ones
 * depending on an intent extra. Each onResume opens a progress dialog and asks
 * PreviousRidesInteractor to fetch the chosen list. The results come back through the
 * RidesListView callbacks: updateEntries refills the adapter, while the error callbacks close the
 * dialog and show a toast, and unauthorized also logs out. The menu's new-ride item resets the
 * shared ride state and restarts the app at ride requesting.
 */
package com.garvovik.letsgo.car.passenger.previous_rides

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.GlobalFactory
import com.garvovik.letsgo.car.passenger.commons.ServerCaller
import com.garvovik.letsgo.car.passenger.commons.androidutilities.MyProgressDialog
import com.garvovik.letsgo.car.passenger.commons.androidutilities.logout
import com.garvovik.letsgo.car.passenger.riderequesting.RideDetails
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingActivity
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingPresenter
import java.util.ArrayList
import org.jetbrains.anko.internals.AnkoInternals

class PreviousRidesActivity : AppCompatActivity(), RidesListView {

    /**
     * Created in setupRecyclerView with an empty list, and refilled on every updateEntries.
     */
    lateinit var historyEntriesAdapter: PreviousRequestsAdapter
    lateinit var previousRidesInteractor: PreviousRidesInteractor
    /**
     * True lists previous rides and false lists ongoing ones. It is read from the intent in
     * onCreate and checked in each onResume.
     */
    private var showPrevious = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_previous_rides)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Runs before the interactor exists, so the lateinit adapter is set before any fetch
        // result can reach updateEntries.
        setupRecyclerView()
        // The activity is passed as the view, so server results and errors come back through the
        // callbacks below.
        previousRidesInteractor = PreviousRidesInteractor(this, ServerCaller())

        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        // A missing extra falls back to true, which shows previous rides.
        showPrevious = intent.getBooleanExtra("show_previous_requests", true)
        toolbar.setTitleTextColor(Color.WHITE)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.my_rides_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.new_ride_item -> {
                // Clears the current ride and driver and sets the pickup-point state, so the next
                // screen begins a new request from scratch.
                val globalState = GlobalFactory.getPersistentGlobalState()
                globalState.currentRide = RideDetails()
                globalState.driverData = null
                globalState.rideRequestingPresenterUIState =
                    RideRequestingPresenter.UISTATES.SET_PICKUP_POINT
                startActivity(AnkoInternals.createIntent(this, RideRequestingActivity::class.java, emptyArray()).apply {
                    // NEW_TASK together with CLEAR_TASK removes every activity from the back
                    // stack, so the ride requesting screen stands alone; finish also closes this
                    // screen.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                })
                finish()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    private fun setupRecyclerView() {
        val previousRequestsRecView = findViewById<RecyclerView>(R.id.previous_requests_rec_view)
        previousRequestsRecView.setHasFixedSize(true)
        previousRequestsRecView.layoutManager = LinearLayoutManager(this)
        // Starts empty; the list is replaced only through updateDataSet in updateEntries.
        historyEntriesAdapter = PreviousRequestsAdapter(
            this,
            ArrayList<RideWithDriverDTO>()
        )
        previousRequestsRecView.adapter = historyEntriesAdapter
    }

    /**
     * Closes the dialog and shows a toast like the other error callbacks, then logs the user out.
     */
    override fun unauthorized() {
        dismissProgressDialog()
        val toast = Toast.makeText(this, R.string.unauthorized, Toast.LENGTH_SHORT)
        toast.show()
        logout(this)
    }

    override fun invalidRequest() {
        dismissProgressDialog()
        val toast = Toast.makeText(this, R.string.invalid_request, Toast.LENGTH_SHORT)
        toast.show()
    }

    override fun unknownError() {
        dismissProgressDialog()
        val toast = Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT)
        toast.show()
    }

    override fun connectionError() {
        dismissProgressDialog()
        val toast = Toast.makeText(this, R.string.connection_error, Toast.LENGTH_SHORT)
        toast.show()
    }

    /**
     * Replaces the whole data set and redraws every row, because no item-level changes are
     * tracked.
     */
    override fun updateEntries(previousRides: ArrayList<RideWithDriverDTO>) {
        dismissProgressDialog()
        historyEntriesAdapter.updateDataSet(previousRides)
        historyEntriesAdapter.notifyDataSetChanged()
    }

    /**
     * Called by every callback, so the dialog opened in onResume closes on success and on each
     * error kind.
     */
    fun dismissProgressDialog() {
        MyProgressDialog.dismiss()
    }

    /**
     * Refetches on every resume, so the list is current when returning from other screens: the
     * previous rides, or the ongoing ones when the extra says so.
     */
    override fun onResume() {
        super.onResume()
        // The message and context are set before show, on each resume.
        MyProgressDialog.setMessageAndContext(getString(R.string.getting_rides_list), this)
        MyProgressDialog.show()
        if (showPrevious) previousRidesInteractor.getPreviousRides() else previousRidesInteractor.getOngoingRides()
    }
}
