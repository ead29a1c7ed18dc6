/*
 * Shows a badge with the number of ongoing rides over the map, and opens the previous rides screen
 * when the badge is tapped. onViewCreated wires the click listener and a LiveData observer, hides
 * the badge, then asks the view model for the count. The count comes back through
 * ongoingRidesNumber to onRidesNumberUpdated, which hides the badge for zero and shows it with the
 * number otherwise. onViewCreated must run once the fragment's view exists, because requireView
 * throws before that.
 */
package com.garvovik.letsgo.car.passenger.riderequesting.ongoing

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.makeGone
import com.garvovik.letsgo.car.passenger.commons.makeVisible
import com.garvovik.letsgo.car.passenger.previous_rides.PreviousRidesActivity
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingFragment
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingPresenter

import org.jetbrains.anko.internals.AnkoInternals

/**
 * The fragment may be null; then all UI work is skipped, but update and onViewCreated still ask
 * the view model for the count.
 */
class InMapOngoingRidesController(private val fragment: RideRequestingFragment?,
                                  private val viewModel: InMapOngoingRidesViewModel) {

    fun onViewCreated(){
        setupClickListeners()
        setupObservers()
        initializeUi()

        viewModel.getOngoingRides()
    }

    fun onUiStateUpdated(uiState: RideRequestingPresenter.UISTATES) {
        // Only the pickup and destination states show the wrapper and refresh the count; every
        // other state hides it. The wrapper is looked up through the activity, not the fragment's
        // view.
        if (listOf(RideRequestingPresenter.UISTATES.SET_PICKUP_POINT, RideRequestingPresenter.UISTATES.SET_DEST_POINT)
                        .contains(uiState)) {
            update()
            makeVisible(fragment?.activity?.findViewById<LinearLayout>(R.id.inMapOngoingControllerWrapper))
        } else {
            makeGone(fragment?.activity?.findViewById<LinearLayout>(R.id.inMapOngoingControllerWrapper))
        }
    }

    fun update(){
        // The badge is hidden first, so an old count is not shown while the new request is
        // running.
        initializeUi()
        viewModel.getOngoingRides()
    }

    private fun initializeUi(){
        makeGone(fragment?.requireView()?.findViewById<View>(R.id.inMapOngoingRidesIndicatorLayout))
    }

    private fun setupClickListeners(){
        fragment?.also {fragment ->
            val button: View? = fragment.requireView().findViewById(R.id.inMapOngoingRidesIndicatorLayout)
            button?.setOnClickListener {
                // The tap opens PreviousRidesActivity with the extra "show_previous_requests" set
                // to true.
                fragment.activity?.let { activity ->
                    AnkoInternals.internalStartActivity(activity, PreviousRidesActivity::class.java,
                            arrayOf("show_previous_requests" to true))
                }
            }
        }
    }

    private fun setupObservers(){
        fragment?.also {

            // The fragment is the lifecycle owner, so values are delivered only while it is
            // active.
            viewModel.ongoingRidesNumber.observe(it, Observer(this::onRidesNumberUpdated))
        }
    }

    private fun onRidesNumberUpdated(ridesNumber: Int?){
        fragment?.also { fragment ->
            ridesNumber?.also { _ridesNumber ->
                if (_ridesNumber == 0){
                    makeGone(fragment.requireView().findViewById<View>(R.id.inMapOngoingRidesIndicatorLayout))
                } else {
                    val textView: TextView = fragment.requireView().findViewById(R.id.inMapOngoingRidesText)
                    textView.text = ridesNumber.toString()
                    makeVisible(fragment.requireView().findViewById<View>(R.id.inMapOngoingRidesIndicatorLayout))
                }
            }
        }
    }
}
