/*
 * Shows an about screen locked to portrait. Its website and social icons open web pages in a
 * browser, a support entry opens the phone dialer, and a label shows the installed app version.
 * All wiring happens once in onCreate after setContentView, because findViewById needs the
 * inflated layout.
 */
package com.garvovik.letsgo.car.passenger.about

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.garvovik.letsgo.car.passenger.R
import org.jetbrains.anko.browse

class AboutActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        findViewById<LinearLayout>(R.id.websiteView).setOnClickListener {
            browse("https://sample.example/")
        }

        findViewById<ImageView>(R.id.imageFacebookIcon).setOnClickListener {
            browse("https://fb.com/examplepage/")
        }

        findViewById<ImageView>(R.id.actionSnapchat).setOnClickListener {
            browse("https://www.snapchat.com/add/examplepage")
        }

        findViewById<TextView>(R.id.callSupport).setOnClickListener {
            // ACTION_DIAL only pre-fills the dialer, so no call permission is needed and the user
            // still places the call.
            with(Intent(Intent.ACTION_DIAL)) {
                data = Uri.parse("tel:5550100")
                startActivity(this)
            }
        }

        // Builds a label such as "Car v1.2" from the installed package's versionName. If the
        // package lookup throws NameNotFoundException, the label is set to an empty string
        // instead.
        val versionName = try {
            String.format("Car v%s", packageManager.getPackageInfo(packageName, 0).versionName)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
        findViewById<TextView>(R.id.appVersion).text = versionName
    }
}
