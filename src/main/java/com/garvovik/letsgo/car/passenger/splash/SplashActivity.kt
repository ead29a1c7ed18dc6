/*
 * Shows the splash image with a fade, then after two seconds sends the user on according to the
 * persisted login flag. onCreate starts the animation and launches a delayed coroutine kept in
 * navigation, which onDestroy cancels. The coroutine calls goToNextActivity on the main thread,
 * which either logs out or opens ride requesting.
 */
package com.garvovik.letsgo.car.passenger.splash

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.GlobalFactory
import com.garvovik.letsgo.car.passenger.commons.androidutilities.logout
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashActivity : AppCompatActivity() {
    /** The delayed navigation; cancelled when this activity is destroyed, so it never runs twice. */
    private var navigation: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        val duration: Long = 2000
        val alphaAnimation = AlphaAnimation(0.0f, 1.0f)
        alphaAnimation.duration = duration
        // With one REVERSE repeat, the image fades in over 2000 ms and back out over another 2000
        // ms, so navigation at 2000 ms fires as the fade-in completes.
        alphaAnimation.repeatCount = 1
        alphaAnimation.repeatMode = AlphaAnimation.REVERSE

        findViewById<ImageView>(R.id.splashImage).startAnimation(alphaAnimation)

        navigation = GlobalScope.launch {
            delay(1000 * 2)
            withContext(Dispatchers.Main) {
                goToNextActivity()
            }
        }
    }

    override fun onDestroy() {
        navigation?.cancel()
        super.onDestroy()
    }

    fun goToNextActivity() {
        // A null isLoggedIn counts as logged out, since only true passes this check.
        if (GlobalFactory.getPersistentGlobalState().isLoggedIn != true) {
            logout(this)
        } else {
            // Finishing first keeps the splash off the back stack.
            finish()
            startActivity(Intent(this, RideRequestingActivity::class.java))
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }
    }
}
