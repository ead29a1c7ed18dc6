/*
 * Robolectric tests that drive SettingsActivity as a user would, after AppHost.signIn has run with
 * a passenger name and returned the phone number the screen should show. Tests click views and
 * fill the email dialog or the number-change screens. They then poll with AppHost.waitFor for a
 * toast or a started activity before checking the shown text and GlobalFactory's persistent state.
 * The phone test passes RegistrationActivity's result back to settings itself.
 */
package com.garvovik.letsgo.car.passenger.settings

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.garvovik.letsgo.car.passenger.AppHost
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.GlobalFactory
import com.garvovik.letsgo.car.passenger.registration.RegistrationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Settings (drawer): profile, optional email, phone update, logout. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var phone: String
    private lateinit var settings: SettingsActivity

    @Before
    fun openSettings() {
        phone = AppHost.signIn("Settings Passenger")
        // setup() takes the activity through create, start and resume, so its views exist and
        // their click listeners are set before a test touches them.
        settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    }

    private fun text(id: Int) = settings.findViewById<TextView>(id).text.toString()

    /**
     * Polls until the newest toast carries the string resource's text; only the newest counts, so
     * an older matching toast followed by another does not pass.
     */
    private fun toastSoon(text: Int) = AppHost.waitFor { ShadowToast.getTextOfLatestToast() == app.getString(text) }

    private fun updateOptionalEmail(email: String) {
        settings.findViewById<android.view.View>(R.id.updateEmailTextView).performClick()
        // The dialog's custom view must be a FrameLayout whose first child is the EditText, or
        // these casts throw ClassCastException.
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        val content = shadowOf(dialog).view as FrameLayout
        (content.getChildAt(0) as EditText).setText(email)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun showsTheProfileAndAnUpdatedOptionalEmail() {
        AppHost.waitFor { text(R.id.profileGroupName) == "Standard" }
        assertEquals(phone, text(R.id.phoneNumberTextView))
        assertEquals(app.getString(R.string.male), text(R.id.gender))
        assertEquals(app.getString(R.string.no_email_address), text(R.id.optionalEmailTextView))
        assertEquals(app.getColor(R.color.colorPrimary), (settings.findViewById<android.view.View>(R.id.toolbar).background as ColorDrawable).color)
        settings.findViewById<android.view.View>(R.id.update_info).performClick()
        toastSoon(R.string.profile_updated_successfully)
        updateOptionalEmail("passenger-at-mail")
        toastSoon(R.string.invalid_email)
        updateOptionalEmail("passenger@mail.example")
        // Same text as at the earlier success, but the invalid_email toast came between, so this
        // poll passes only on a fresh success toast.
        toastSoon(R.string.profile_updated_successfully)
        assertEquals("passenger@mail.example", text(R.id.optionalEmailTextView))
    }

    @Test
    fun updatePhoneRunsTheCodeScreensAndShowsTheNewNumber() {
        settings.findViewById<android.view.View>(R.id.updatePhoneTextView).performClick()
        val request = shadowOf(settings).nextStartedActivityForResult
        val codeScreens = Robolectric.buildActivity(RegistrationActivity::class.java, request.intent).setup().get()
        // Ten digits: 97 then eight from 10,000,000 to 99,999,998, as nextInt(89_999_999) gives 0
        // to 89,999,998; a draw of 0 gives 9710000000.
        val newLocal = "97" + (10_000_000 + java.util.Random().nextInt(89_999_999))
        codeScreens.findViewById<CheckBox>(R.id.termsCheckBox).isChecked = true
        codeScreens.findViewById<EditText>(R.id.phoneNumberLoginEditText).setText(newLocal)
        codeScreens.findViewById<android.view.View>(R.id.signUpButton).performClick()
        AppHost.waitFor { codeScreens.findViewById<TextView>(R.id.resendCodeTextView)?.text?.startsWith("Resend code in") == true }
        // Fetched for the number with 91 in front, the full number later expected on screen and in
        // stored passenger data.
        val code = AppHost.control("code?phone=91$newLocal").get("code").asString
        codeScreens.findViewById<EditText>(R.id.verificationCodeEditText).setText(code)
        codeScreens.findViewById<android.view.View>(R.id.verifyCodeButton).performClick()
        AppHost.waitFor { codeScreens.isFinishing }
        // The two activities were built apart, so Robolectric routes no result between them;
        // receiveResult finds the request by its intent and calls onActivityResult of settings
        // with the code screens' result.
        shadowOf(settings).receiveResult(request.intent, shadowOf(codeScreens).resultCode, shadowOf(codeScreens).resultIntent)
        assertEquals("91$newLocal", text(R.id.phoneNumberTextView))
        toastSoon(R.string.profile_updated_successfully)
        assertEquals("91$newLocal", GlobalFactory.getPersistentGlobalState().passengerData.phone)
    }

    @Test
    fun logoutClearsTheSessionAndOpensThePhoneScreen() {
        settings.findViewById<android.view.View>(R.id.logoutTextView).performClick()
        assertEquals(RegistrationActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertNotEquals(true, GlobalFactory.getPersistentGlobalState().isLoggedIn)
    }

    @Test
    fun anUnauthorizedAnswerLogsOut() {
        GlobalFactory.getPersistentGlobalState().setToken("expired")
        updateOptionalEmail("passenger@mail.example")
        // nextStartedActivity removes what it returns, so each poll reads the next started intent,
        // dropping any for another screen.
        AppHost.waitFor { shadowOf(app).nextStartedActivity?.component?.className == RegistrationActivity::class.java.name }
        assertEquals("", GlobalFactory.getPersistentGlobalState().accessToken)
    }
}
