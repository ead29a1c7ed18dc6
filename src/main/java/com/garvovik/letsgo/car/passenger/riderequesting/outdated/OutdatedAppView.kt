/*
 * Implements VersionCodeView by showing an outdated-app card inside the ride requesting fragment.
 * showAppIsOutdated shows the dialog wrapper and the card, and stops touches from passing through
 * the card. It shows the skip option only when the update is permissive. The update button sends
 * the user to the app's store page, and the skip text hides the wrapper and the card again.
 */
package com.garvovik.letsgo.car.passenger.riderequesting.outdated

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.update.VersionCodeView
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingFragment

class OutdatedAppView(val view: RideRequestingFragment) : VersionCodeView {

    override fun showAppIsOutdated(isPermissive: Boolean) {
        val linearLayout: LinearLayout = view.requireView().findViewById(R.id.driverCompletedDialog)
        linearLayout.visibility = View.VISIBLE
        val outdatedAppCardView: CardView = view.requireView().findViewById(R.id.outdatedAppCardView)
        outdatedAppCardView.visibility = View.VISIBLE
        val skipUpdateTextView: TextView = view.requireView().findViewById<TextView>(R.id.skipUpdateTextView)
        // Consume all touches on the card
        view.requireView().findViewById<CardView>(R.id.outdatedAppCardView).setOnTouchListener { _, _ ->
            Log.i("", "Touch consumed")
            // Returning true marks each touch as handled, so it does not reach the views behind
            // the card.
            true
        }
        // When isPermissive is false, the skip text is gone, and the user can only choose to
        // update.
        if (isPermissive) {
            skipUpdateTextView.visibility = View.VISIBLE
        } else {
            skipUpdateTextView.visibility = View.GONE
        }

        view.requireView().findViewById<Button>(R.id.updateAppButton).setOnClickListener {
            Log.i("", "Should open play store   ")
            openPlayStore()
        }

        // Skipping only hides the views and stores nothing, so a later call to showAppIsOutdated
        // shows the card again.
        view.requireView().findViewById<TextView>(R.id.skipUpdateTextView).setOnClickListener {
            val linearLayout: LinearLayout = view.requireView().findViewById(R.id.driverCompletedDialog)
            linearLayout.visibility = View.GONE
            val outdatedAppCardView: CardView = view.requireView().findViewById(R.id.outdatedAppCardView)
            outdatedAppCardView.visibility = View.GONE
        }
    }

    /**
     * First tries the market: scheme, which an installed store app handles. If no activity can
     * handle it, falls back to the store's web page.
     */
    private fun openPlayStore() {
        val appPackageName: String? = view.context?.packageName
        try {
            view.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
        } catch (anfe: ActivityNotFoundException) {
            view.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
        }
    }
}
