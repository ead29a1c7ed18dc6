/*
 * Runs the call-center passenger panel inside the ride-requesting fragment. It shows or hides the
 * panel from a config flag, lets the operator pick a temporary passenger in a dialog, and switches
 * the panel between search and clear modes. onViewCreated must run once the fragment's view
 * exists, because the callbacks read view.view with !!. A choice in the dialog goes to
 * GetConfigViewModel, whose tempPassengerData feeds onTempPassengerUpdated. That method updates
 * the texts, menu items and fragment, while clearing resets shared ride state and restarts the
 * activity.
 */
package com.garvovik.letsgo.car.passenger.riderequesting.callcenter

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.GlobalFactory
import com.garvovik.letsgo.car.passenger.commons.MyFirebaseMessagingService
import com.garvovik.letsgo.car.passenger.commons.makeGone
import com.garvovik.letsgo.car.passenger.commons.makeVisible
import com.garvovik.letsgo.car.passenger.commons.utils.obtainViewModel
import com.garvovik.letsgo.car.passenger.login.ReceivedPassengerData
import com.garvovik.letsgo.car.passenger.riderequesting.RideDetails
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingActivity
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingFragment
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingPresenter

import org.jetbrains.anko.intentFor

class CallCenterView(val view: RideRequestingFragment) {
    /**
     * Resolved on first use; if the activity is not an AppCompatActivity this is null and every ?.
     * call through it does nothing.
     */
    internal val getConfigViewModel by lazy {
        (view.activity as? AppCompatActivity)?.obtainViewModel(GetConfigViewModel::class.java)
    }

    /**
     * Built once per instance and reused; the callback passes the chosen passenger and the
     * showErrors flag on to the view model.
     */
    private val callCenterPassengerDialog by lazy {
        (view.activity as? AppCompatActivity)?.let { activity ->
            CallCenterPassengerDialog(activity, view.layoutInflater) { selectedTempPassenger, showErrors ->
                getConfigViewModel?.onTempPassengerSelected(selectedTempPassenger, showErrors)
                view.favoriteViewModel?.getList() // refresh favorite locations.
            }
        }
    }

    fun onViewCreated() {
        setupObservers()
        setupClickListeners()

        // Observers are registered first, so the config and stored passenger loaded here reach the
        // panel through them.
        getConfigViewModel?.getConfig()
        getConfigViewModel?.refreshTempPassengerFromStorage()
    }

    private fun setupObservers() {
        // The fragment is the lifecycle owner, so updates stop when it is destroyed.
        getConfigViewModel?.isCallCenter()?.observe(view) { onIsCallCenterUpdated(it) }
        getConfigViewModel?.tempPassengerData?.observe(view) { onTempPassengerUpdated(it) }
    }

    /**
     * A null flag counts as false, which hides the panel and passes false to the menu update.
     */
    private fun onIsCallCenterUpdated(isCallCenter: Boolean?) {
        if (isCallCenter == true) {
            view.view!!.findViewById<CardView>(R.id.callCenterPassengerSelectionView).makeVisible()
        } else {
            view.view!!.findViewById<CardView>(R.id.callCenterPassengerSelectionView).makeGone()
        }
        (view.activity as? RideRequestingActivity)?.updateCallCenterMenuItems(isCallCenter == true)
    }

    /**
     * The button's listener is replaced on each update, so only one action is bound: with no
     * passenger it opens the dialog, and with one it clears the passenger and restarts.
     */
    private fun onTempPassengerUpdated(tempPassengerData: ReceivedPassengerData?) {
        if (tempPassengerData == null) {
            // Menu items are switched on only in call-center mode; otherwise they are left as they
            // are.
            if (getConfigViewModel?.isCallCenter()?.value == true) {
                (view.activity as? RideRequestingActivity)?.updateCallCenterMenuItems(true)
            }
            view.view!!.findViewById<TextView>(R.id.callCenterMainTextView).text = "No passenger is selected"
            view.view!!.findViewById<TextView>(R.id.callCenterSubTextView).text = "-"
            view.view!!.findViewById<Button>(R.id.callCenterSearchPassengerButton).text = "Search passengers"
            view.view!!.findViewById<Button>(R.id.callCenterSearchPassengerButton).setOnClickListener {
                callCenterPassengerDialog?.show()
            }
        } else {
            (view.activity as? RideRequestingActivity)?.updateCallCenterMenuItems(false)
            view.view!!.findViewById<TextView>(R.id.callCenterMainTextView).text = tempPassengerData.name
            view.view!!.findViewById<TextView>(R.id.callCenterSubTextView).text = tempPassengerData.phone
            view.view!!.findViewById<Button>(R.id.callCenterSearchPassengerButton).text = "Clear passenger"
            view.view!!.findViewById<Button>(R.id.callCenterSearchPassengerButton).setOnClickListener {
                getConfigViewModel?.clearTempPassenger()
                startNewRequest()
            }
        }
        // forceLayout followed by requestLayout makes the changed views measure again for their
        // new text.
        refresh(
                view.view!!.findViewById<TextView>(R.id.callCenterMainTextView),
                view.view!!.findViewById<Button>(R.id.callCenterSearchPassengerButton),
                view.view!!.findViewById<CardView>(R.id.callCenterPassengerSelectionView)
        )
        // Runs for null as well, so the fragment and the FCM token update on every change,
        // clearing included.
        view.onTempPassengerUpdated(tempPassengerData)
        MyFirebaseMessagingService.updateFcmToken()
    }

    private fun startNewRequest() {
        // should start clean.
        with(GlobalFactory.getPersistentGlobalState()) {
            // A fresh RideDetails, no driver and the pickup state give the restarted activity a
            // blank request.
            currentRide = RideDetails()
            setDriverData(null)
            setRideRequestingPresenterUIState(RideRequestingPresenter.UISTATES.SET_PICKUP_POINT)
        }

        // NEW_TASK with CLEAR_TASK drops the current back stack, so only the new
        // RideRequestingActivity remains.
        view.startActivity(view.context?.intentFor<RideRequestingActivity>()?.apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        })
    }

    fun clearTempPassenger() {
        getConfigViewModel?.clearTempPassenger()
    }

    private fun setupClickListeners() {

    }

    /**
     * Null entries are skipped.
     */
    fun refresh(vararg views: View?) {
        views.forEach {
            it?.forceLayout()
            it?.requestLayout()
        }
    }

    /**
     * With no passenger the content shows only at SET_PICKUP_POINT, so FINALIZING_DETAILS hides
     * it; with a passenger it is hidden only in the four states listed below.
     */
    fun onUiStateUpdated(uiState: RideRequestingPresenter.UISTATES) {
        if (getConfigViewModel?.tempPassengerData?.value == null) {
            view.view!!.findViewById<LinearLayout>(R.id.callCenterPassengerContentLayout).makeVisible()
            when (uiState) {
                RideRequestingPresenter.UISTATES.SET_PICKUP_POINT -> view.view!!.findViewById<LinearLayout>(R.id.callCenterPassengerContentLayout).makeVisible()
                else -> view.view!!.findViewById<LinearLayout>(R.id.callCenterPassengerContentLayout).makeGone()
            }
        } else {
            // For example, VALIDATING_DETAILS hides the content, while SET_PICKUP_POINT keeps it
            // visible.
            if (listOf(RideRequestingPresenter.UISTATES.FINALIZING_DETAILS,
                            RideRequestingPresenter.UISTATES.VALIDATING_DETAILS,
                            RideRequestingPresenter.UISTATES.RIDE_COMPLETED,
                            RideRequestingPresenter.UISTATES.SHOWING_RIDE_RECEIPT).contains(uiState)) {
                view.view!!.findViewById<LinearLayout>(R.id.callCenterPassengerContentLayout).makeGone()
            } else {
                view.view!!.findViewById<LinearLayout>(R.id.callCenterPassengerContentLayout).makeVisible()
            }
        }
    }
}
