/*
 * Lists past rides in a RecyclerView, one previous_request_item row each, showing pickup,
 * destination, time and status. Each bound row gets a click listener that serializes its ride with
 * Gson. The listener then opens PreviousRideDetails with that JSON and the timedOutView flag given
 * to the adapter.
 */
package com.garvovik.letsgo.car.passenger.previous_rides

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garvovik.letsgo.car.passenger.R
import com.google.gson.Gson
import java.text.DateFormat
import java.util.Date

/**
 * The rides list; a tapped ride opens PreviousRideDetails with the ride as JSON ("ride") and
 * whether it is shown as a call-center ride ("timedOutView").
 */
class PreviousRequestsAdapter(val activity: Activity, var entries: ArrayList<RideWithDriverDTO>,
                              private val timedOutView: Boolean = false) : RecyclerView.Adapter<PreviousRequestsAdapter.ViewHolder>() {

    /**
     * Uses the locale's default date and time style; Date reads ride.time as epoch milliseconds.
     */
    private val dateFormat: DateFormat = DateFormat.getDateTimeInstance()

    fun updateDataSet(rides: List<RideWithDriverDTO>) {
        // Copies the rides, so later changes to the caller's list do not reach the adapter; it
        // sends no change notification itself.
        entries = ArrayList(rides)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val ride = entries[position]
        holder.pickup.text = ride.pickupAddress
        // A ride without a destination address is shown as a metered ride.
        holder.dest.text = ride.destAddress ?: activity.getString(R.string.metered_ride)
        holder.time.text = dateFormat.format(Date(ride.time))
        holder.status.text = ride.status.uiName
        holder.itemView.setOnClickListener {
            activity.startActivity(Intent(activity, PreviousRideDetails::class.java)
                    .putExtra("ride", Gson().toJson(ride))
                    .putExtra("timedOutView", timedOutView))
        }
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        /**
         * Views are looked up once per holder, not on each bind.
         */
        val pickup: TextView = v.findViewById(R.id.previousRidePickup)
        val dest: TextView = v.findViewById(R.id.previousRideDest)
        val time: TextView = v.findViewById(R.id.previousRideTime)
        val status: TextView = v.findViewById(R.id.previousRideStatus)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.previous_request_item, parent, false))

    override fun getItemCount() = entries.size
}
