/*
 * Binds each notification to a row that shows its title, its body and a timestamp relative to now.
 * The entries list is replaced from outside, so the caller must notify the adapter afterwards, as
 * NotificationsActivity does.
 */
package com.garvovik.letsgo.car.passenger.notifications

import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garvovik.letsgo.car.passenger.R

class NotificationsAdapter(val context: Context, var entries:List<NotificationsDto.NotificationDto>) :
        RecyclerView.Adapter<NotificationsAdapter.ViewHolder>() {
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val entry = entries[position]
        holder.title.text = entry.title
        holder.body.text = entry.body
        // createdOn is read as epoch milliseconds and compared with the current time at minute
        // resolution, so a notification 90 seconds old reads as one minute ago rather than a count
        // of seconds.
        val timestampText = DateUtils.getRelativeTimeSpanString(entry.createdOn,
                System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)
        holder.timestamp.text = timestampText
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val entry = LayoutInflater.from(parent.context)
                .inflate(R.layout.notification_entry_layout, parent, false)
        return ViewHolder(entry)
    }

    override fun getItemCount(): Int = entries.size

    /**
     * The holder looks up the three text views once per row, so rebinding a recycled row only sets
     * their text.
     */
    class ViewHolder(v: View): RecyclerView.ViewHolder(v) {
        var title: TextView = v.findViewById(R.id.notificationTitleTextView)
        var body: TextView = v.findViewById(R.id.notificationBodyTextView)
        var timestamp: TextView = v.findViewById(R.id.notificationTimestampTextView)
    }

}
