/*
 * Shows a Ramadan timetable screen. onCreate builds the list from the persisted schedule, then
 * installs the toolbar as the action bar with an up arrow. setupImsakeya turns each stored entry
 * into one inflated row and appends it to the imsakeyaLayout container.
 */
package com.garvovik.letsgo.car.passenger.riderequesting.ramadan.imsakeya

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.PersistentGlobalStateImplementation

class ImsakeyaActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_imsakeya)
        setupImsakeya()
        val toolbar = findViewById<Toolbar>(R.id.imsakeyaToolbar)
        setupToolbar(toolbar)
    }

    private fun setupToolbar(toolbar: Toolbar) {
        toolbar.title = "إمساكية رمضان"
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun setupImsakeya() {
        // A fresh PersistentGlobalStateImplementation is created here to read the stored schedule;
        // an empty list leaves the container with no rows.
        val imsakeya = PersistentGlobalStateImplementation().getImsakeya()
        imsakeya.imsakeya.forEach {
            // The container is passed so the row gets its layout params, but attachToRoot is
            // false. With true, inflate would return the container instead of the row, and the
            // lookups below would search the wrong view.
            val rowLayout = layoutInflater.inflate(R.layout.imsakeya_item, findViewById<LinearLayout>(R.id.imsakeyaLayout), false)
            rowLayout.findViewById<TextView>(R.id.imsakeyaDateTextView).text =
                "${it.day}/${it.month}/${it.year}"
            rowLayout.findViewById<TextView>(R.id.imsakeyaFajrTextView).text = it.fajr
            rowLayout.findViewById<TextView>(R.id.imsakeyaZohrTextView).text = it.zohr
            rowLayout.findViewById<TextView>(R.id.imsakeyaAsrTextView).text = it.asr
            rowLayout.findViewById<TextView>(R.id.imsakeyaMaghribTextView).text = it.maghrib
            rowLayout.findViewById<TextView>(R.id.imsakeyaIshaTextView).text = it.isha
            findViewById<LinearLayout>(R.id.imsakeyaLayout).addView(rowLayout)
        }
    }
}
