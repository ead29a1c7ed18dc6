/*
 * Shows or hides the config-load-failed card on the ride requesting fragment according to the view
 * model's config state, and retries the load when that card is tapped. The view model is obtained
 * lazily through the fragment's activity, so it is first reached on the first call to any of the
 * three methods. setupObservers and setupClickListeners read fragment.view with !!, so they must
 * run only while the fragment has a view.
 */
package com.garvovik.letsgo.car.passenger.riderequesting.config

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.BasicUiState
import com.garvovik.letsgo.car.passenger.commons.makeGone
import com.garvovik.letsgo.car.passenger.commons.makeVisible
import com.garvovik.letsgo.car.passenger.commons.utils.obtainViewModel
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingFragment

class ConfigLoader(private val fragment: RideRequestingFragment) {

    private val viewModel: ConfigLoaderViewModel by lazy {
        (fragment.activity as AppCompatActivity).obtainViewModel(
            ConfigLoaderViewModel::class.java
        )
    }

    fun setupObservers(){
        viewModel.configUiState.observe(fragment, Observer { uiState ->
            when(uiState){
                // Loading and Loaded both hide the card, so starting a retry clears an earlier
                // error right away.
                BasicUiState.Loading -> {
                    fragment.view!!.findViewById<CardView>(R.id.configLoadFailedLayout).makeGone()
                }

                BasicUiState.Loaded -> {
                    fragment.view!!.findViewById<CardView>(R.id.configLoadFailedLayout).makeGone()
                }

                BasicUiState.Error -> {
                    fragment.view!!.findViewById<CardView>(R.id.configLoadFailedLayout).makeVisible()
                }
            }
        })
    }

    fun setupClickListeners() {
        fragment.view!!.findViewById<CardView>(R.id.configLoadFailedLayout).setOnClickListener {
            viewModel.loadConfig()
        }
    }

    fun loadConfig() {
        viewModel.loadConfig()
    }
}
