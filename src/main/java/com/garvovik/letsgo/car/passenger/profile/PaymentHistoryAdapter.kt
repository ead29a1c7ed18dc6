/*
 * RecyclerView adapter that turns PaymentHistoryDto entries into rows of cause, date-time, booking
 * key and a signed, colored amount. The owning activity replaces entries and calls
 * notifyDataSetChanged; the adapter never changes the list itself.
 */
package com.garvovik.letsgo.car.passenger.profile

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.numbersToEnglish
import java.text.DateFormat
import java.util.Date

class PaymentHistoryAdapter(val context: Context, var entries: ArrayList<PaymentHistoryDto>) : RecyclerView.Adapter<PaymentHistoryAdapter.ViewHolder>() {


    /**
     * Default-locale date-time format, created once and reused for every row.
     */
    val dateFormat: DateFormat = DateFormat.getDateTimeInstance()

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val entry = entries[position]
        holder.cause.text = entry.note.name
        // The timestamp goes straight into Date, so it is read as milliseconds since the epoch;
        // the formatted text then passes through numbersToEnglish.
        holder.time.text = dateFormat.format(Date(entry.timestamp)).numbersToEnglish()
        holder.bookingKey.text = entry.bookingKey
        // Only positive amounts get a "+" prefix, and negatives keep their own minus: 7.5 USD
        // shows "+7.5 USD" and -3.0 shows "-3.0 USD".
        holder.amount.text = "${if (entry.amount > 0) "+" else ""}${entry.amount} ${entry.currency}"
        // Zero counts as non-positive and would be red, though the activity filters zeros out.
        if (entry.amount > 0) {
            holder.amount.setTextColor(ContextCompat.getColor(context, R.color.md_teal_400))
        }else {
            holder.amount.setTextColor(ContextCompat.getColor(context, R.color.md_red_500))
        }
    }


    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var cause: TextView = v.findViewById(R.id.paymentCause)
        var time: TextView = v.findViewById(R.id.paymentTime)
        var bookingKey: TextView = v.findViewById(R.id.paymentRideBookingKey)
        var amount: TextView = v.findViewById(R.id.paymentAmount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentHistoryAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
                R.layout.payment_history_layout, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return entries.size
    }
}
