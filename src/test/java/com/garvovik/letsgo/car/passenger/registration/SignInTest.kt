/*
 * Drives RegistrationActivity through phone entry, the confirm dialog, the code screen and the
 * name form against AppHost's backend. It checks the toasts, the stored passenger and the screen
 * started next. Each test instance picks a random number so that runs don't meet accounts that are
 * already registered. register is reused by the login test to create the account first; state is
 * then wiped and the phone screen reopened.
 */
package com.garvovik.letsgo.car.passenger.registration

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import com.garvovik.letsgo.car.passenger.AppHost
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.GlobalFactory
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.util.Random

/** Sign in and sign up by phone, on the phone and code screens of RegistrationActivity. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Prefix 98 plus 10,000,000 + nextInt(89,999,999), which lies in 10,000,000..99,999,998, so
     * the local number always has ten digits.
     */
    private val localNumber = "98" + (10_000_000 + Random().nextInt(89_999_999))
    /**
     * The local number with prefix 91; this twelve-digit form is used for the backend queries.
     */
    private val phone = "91$localNumber"
    private lateinit var activity: RegistrationActivity

    @Before
    fun openPhoneScreen() {
        AppHost.ensureBackend()
        activity = Robolectric.buildActivity(RegistrationActivity::class.java).setup().get()
    }

    private fun view(id: Int) = activity.findViewById<android.view.View>(id)

    /**
     * Sets both inputs, then clicks sign up; agree defaults to true, so only the terms case
     * unchecks it.
     */
    private fun submitPhone(number: String, agree: Boolean = true) {
        (view(R.id.termsCheckBox) as CheckBox).isChecked = agree
        (view(R.id.phoneNumberLoginEditText) as EditText).setText(number)
        view(R.id.signUpButton).performClick()
    }

    /**
     * Polls until the latest toast's text equals the given string resource.
     */
    private fun toastSoon(text: Int) = AppHost.waitFor { ShadowToast.getTextOfLatestToast() == app.getString(text) }

    /** Enters a code once the code screen has asked for it (its resend timer runs). */
    private fun enterCode(code: () -> String) {
        // The resend countdown text marks the code screen as ready, so the code is typed only
        // after it appears.
        AppHost.waitFor { (view(R.id.resendCodeTextView) as? android.widget.TextView)?.text?.startsWith("Resend code in") == true }
        (view(R.id.verificationCodeEditText) as EditText).setText(code())
        (view(R.id.verifyCodeButton) as Button).performClick()
    }

    private fun sentCode(): String {
        var code: String? = null
        // Polls the backend until it reports a code for phone; a missing or JSON-null code counts
        // as not yet sent.
        AppHost.waitFor { code = AppHost.control("code?phone=$phone").get("code")?.takeIf { !it.isJsonNull }?.asString; code != null }
        return code!!
    }

    private fun register(name: String) {
        submitPhone(localNumber)
        // A new number opens a confirm dialog, whose positive button must be clicked before the
        // code screen follows.
        AppHost.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        enterCode(::sentCode)
        AppHost.waitFor { view(R.id.registrationButton) != null }
        AppHost.settle(300)
        // The name field is reached by position, as the first child of the gender spinner's
        // parent.
        val nameField = (view(R.id.gender).parent as android.view.ViewGroup).getChildAt(0) as EditText
        nameField.setText(name)
        (view(R.id.gender) as Spinner).setSelection(1)
        AppHost.settle(100)
        view(R.id.registrationButton).performClick()
        toastSoon(R.string.registered_successfully_message)
        // After the success toast the app must have started RideRequestingActivity.
        assertEquals(RideRequestingActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun newNumberRegistersAndOpensTheMap() {
        register("Fatima Test")
        val state = GlobalFactory.getPersistentGlobalState()
        assertTrue(state.isLoggedIn == true)
        assertEquals("Fatima Test", state.passengerData.name)
        assertEquals(false, state.passengerData.is_male)
    }

    @Test
    fun knownNumberLogsInWithItsCode() {
        register("Known Passenger")
        // deleteAll clears local state, so the second pass starts like a fresh install. The
        // backend still knows the number, so no confirm dialog or name form is waited for.
        GlobalFactory.getPersistentGlobalState().deleteAll()
        openPhoneScreen()
        submitPhone(localNumber)
        enterCode(::sentCode)
        // Polled, since no toast marks a successful login.
        AppHost.waitFor { shadowOf(app).nextStartedActivity?.component?.className == RideRequestingActivity::class.java.name }
        val state = GlobalFactory.getPersistentGlobalState()
        assertTrue(state.isLoggedIn == true && state.passengerData.isVerified)
        assertEquals("Known Passenger", state.passengerData.name)
    }

    @Test
    fun uncheckedTermsInvalidNumberAndWrongCodeEachShowTheirMessage() {
        submitPhone(localNumber, agree = false)
        toastSoon(R.string.agree_to_continue)
        submitPhone("12")
        toastSoon(R.string.invalid_phone)
        submitPhone(localNumber)
        AppHost.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Adds one to the real code, wraps with % 10000 and pads to four digits, so 0042 becomes
        // 0043 and 9999 becomes 0000; the entered code always differs from the sent one.
        enterCode { ((sentCode().toInt() + 1) % 10000).toString().padStart(4, '0') }
        toastSoon(R.string.invalid_verification_code)
        // The code screen stays open after the rejected code.
        assertTrue(view(R.id.verifyCodeButton) != null)
    }
}
