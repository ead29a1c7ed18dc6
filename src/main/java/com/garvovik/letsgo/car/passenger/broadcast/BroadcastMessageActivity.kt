/*
 * Displays a message whose title and body come from the launching intent's "title" and "body"
 * string extras, with a done button that closes the screen.
 */
package com.garvovik.letsgo.car.passenger.broadcast

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.garvovik.letsgo.car.passenger.R

class BroadcastMessageActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_broadcast_message)

        findViewById<ImageView>(R.id.buttonDone).setOnClickListener {
            finish()
        }

        // A missing extra yields null, which leaves the TextView empty.
        findViewById<TextView>(R.id.messageTitle).text = intent.getStringExtra("title")
        findViewById<TextView>(R.id.messageBody).text = intent.getStringExtra("body")
    }
}
