/*
 * Robolectric tests of where SplashActivity leads. After showing its image it must start
 * RegistrationActivity while isLoggedIn is unset, RideRequestingActivity once it is true, and
 * nothing when destroyed at once.
 */
package com.garvovik.letsgo.car.passenger.splash

import android.view.View
import android.widget.ImageView
import com.garvovik.letsgo.car.passenger.AppHost
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.GlobalFactory
import com.garvovik.letsgo.car.passenger.registration.RegistrationActivity
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private fun nextScreenAfterSplash(): String {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, splash.findViewById<ImageView>(R.id.splashImage).visibility)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var next: String? = null
        // The lambda stores each polled class name in next; nextStartedActivity removes the intent
        // it returns, so each started screen is seen once.
        AppHost.waitFor { next = app.nextStartedActivity?.component?.className; next != null }
        return next!!
    }

    @Test
    fun opensThePhoneScreenWhenLoggedOutAndTheMapWhenLoggedIn() {
        assertEquals(RegistrationActivity::class.java.name, nextScreenAfterSplash())
        GlobalFactory.getPersistentGlobalState().isLoggedIn = true
        assertEquals(RideRequestingActivity::class.java.name, nextScreenAfterSplash())
    }

    @Test
    fun aSplashClosedBeforeItsTwoSecondsOpensNothing() {
        Robolectric.buildActivity(SplashActivity::class.java).setup().pause().stop().destroy()
        // 2500 is above the two seconds in the test's name, so a start still timed for that delay
        // would be due before the check.
        AppHost.settle(2500)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }
}
