/*
 * Runs the SMS code step for either new registration or a phone number update, based on the phone
 * and isForPhoneUpdate held by the activity-scoped RegistrationViewModel. onActivityCreated wires
 * click handlers and LiveData observers, makes the resend link usable, then requests a first code.
 * Results come back through VerificationCodeViewModel's LiveData, where loading swaps the buttons
 * for a progress bar and submitted starts the resend countdown. verified, didLogin and
 * onPhoneUpdated decide where the user goes next, and ResendCodeTimer calls back into onTick and
 * onTimerFinish to disable and re-enable the resend link.
 */
package com.garvovik.letsgo.car.passenger.registration.verification

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.makeInvisible
import com.garvovik.letsgo.car.passenger.commons.makeVisible
import com.garvovik.letsgo.car.passenger.commons.androidutilities.logout
import com.garvovik.letsgo.car.passenger.commons.utils.obtainViewModel
import com.garvovik.letsgo.car.passenger.registration.RegistrationViewModel
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingActivity
import com.garvovik.letsgo.car.passenger.settings.SettingsActivity
import com.garvovik.letsgo.car.passenger.verification.ResendCodeTimer

import kotlinx.android.synthetic.main.fragment_verification_code.*

import org.jetbrains.anko.textColor

class VerificationCodeFragment : Fragment(), VerificationOnTickInterface {


    /**
     * Created lazily, so it first exists when onCodeResent starts it or onDestroyView cancels it;
     * gets this fragment as its callback target and 60000 (1 * 60 * 1000) as its first duration
     * argument.
     */
    private val resendCodeTimer by lazy {
        ResendCodeTimer(this, 1 * 60 * 1000, 1000)
    }

    private val viewModel by lazy {
        obtainViewModel(activity as AppCompatActivity, VerificationCodeViewModel::class.java)
    }

    /**
     * Scoped to the host activity, so phone and isForPhoneUpdate are shared with other screens of
     * the same activity; the cast throws if the host is not an AppCompatActivity.
     */
    private val registrationViewModel by lazy {
        obtainViewModel(activity as AppCompatActivity, RegistrationViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_verification_code, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupClickListeners()
        setupObservers()
        // Called directly so the resend link starts styled and clickable before any countdown
        // exists.
        onTimerFinish()
        // The phone must already be set by the registration flow; a null phone throws instead of
        // sending a request.
        viewModel.requestVerificationCode(registrationViewModel.phone
                ?: throw RuntimeException("registrationViewModel.phone is null"))
    }

    private fun setupObservers() {
        // Every observer below skips null values, and each uses the fragment as its lifecycle
        // owner.
        viewModel.verified.observe(this, Observer {
            it?.let { onVerified() }
        })

        viewModel.onPhoneUpdated.observe(this, Observer {
            it?.let { onPhoneUpdated() }
        })

        viewModel.didLogin.observe(this, Observer {
            it?.let { onLoggedIn() }
        })

        viewModel.wrongCode.observe(this, Observer {
            it?.let { onInvalidCode() }
        })

        // Only an explicit true shows the progress bar; false or null restore the buttons and
        // resend link.
        viewModel.loading.observe(this, Observer { if (it == true) showProgressDialog() else dismissProgressDialog() })

        viewModel.showError.observe(this, Observer
        {
            it?.let { messageResId ->
                activity?.let {
                    Toast.makeText(it, messageResId, Toast.LENGTH_SHORT).show()
                }
            }
        })

        viewModel.submitted.observe(this, Observer {
            it?.let { onCodeResent() }
        })
    }

    private fun setupClickListeners() {
        verifyCodeButton.setOnClickListener {
            // A null phone makes the tap do nothing; otherwise the mode chooses between updating
            // the phone and plain verification.
            val phone = registrationViewModel.phone
            if (phone != null) {
                if (registrationViewModel.isForPhoneUpdate) {
                    viewModel.updatePhone(phone, verificationCodeEditText.text.toString())
                } else {
                    viewModel.verifyCode(phone, verificationCodeEditText.text.toString())
                }
            }
        }
        cancelVerificationButton.setOnClickListener {
            // In update mode the user just leaves the screen; during registration cancelling logs
            // the user out.
            if (registrationViewModel.isForPhoneUpdate) {
                activity?.finish()
            } else {
                activity?.let { logout(it) }
            }
        }

        // This empty handler is replaced right after, when onActivityCreated calls onTimerFinish.
        resendCodeTextView.setOnClickListener {}
    }

    override fun onDestroyView() {
        // Cancelled before the view goes away so the timer stops calling back; the isAdded checks
        // below cover any late calls.
        resendCodeTimer.cancel()
        super.onDestroyView()
    }

    /**
     * With remainingSeconds of 42, the link reads the formatted resend string for 42 and has no
     * click action or background, so it stays inert until the countdown ends.
     */
    override fun onTick(remainingSeconds: Int) {
        if (!isAdded) return
        resendCodeTextView.text = getString(R.string.resend_code_in_1_d_seconds, remainingSeconds)
        resendCodeTextView.setOnClickListener { }
        resendCodeTextView.setBackgroundDrawable(null)
    }

    /**
     * Restores the accent colour, the resend action and the bordered background; styling is
     * skipped when the fragment has no activity.
     */
    override fun onTimerFinish() {
        if (!isAdded) return
        resendCodeTextView.text = getString(R.string.resend_code)
        activity?.let {
            resendCodeTextView.textColor = ContextCompat.getColor(it, R.color.colorAccent)
            resendCodeTextView.setOnClickListener { resendVerificationCode() }
            context?.let {
                resendCodeTextView.setBackgroundDrawable(ContextCompat.getDrawable(it, R.drawable.accent_border))
            }
        }

    }

    /**
     * Disables and greys the link before starting the countdown; nothing happens when the fragment
     * has no activity.
     */
    private fun onCodeResent() {
        resendCodeTextView.setOnClickListener { }
        activity?.let {
            resendCodeTextView.textColor = ContextCompat.getColor(it, R.color.md_grey_600)
            resendCodeTimer.start()
            resendCodeTextView.setBackgroundDrawable(null)
        }
    }

    private fun resendVerificationCode() {
        val phone = registrationViewModel.phone
        if (phone != null) {
            viewModel.requestVerificationCode(phone)
        }
    }

    private fun onInvalidCode() {
        activity?.let {
            val text = getString(R.string.invalid_verification_code)
            Toast.makeText(it, text, Toast.LENGTH_SHORT).show()
        }
    }

    fun showProgressDialog() {
        makeVisible(verifyCodeProgressBar)
        makeInvisible(buttonsControlLayout, resendCodeTextView)
    }

    private fun dismissProgressDialog() {
        makeVisible(buttonsControlLayout, resendCodeTextView)
        makeInvisible(verifyCodeProgressBar)
    }

    private fun onLoggedIn() {
        // The intent is built before finish because it needs the activity as its context.
        val intent = Intent(activity, RideRequestingActivity::class.java)
        activity?.finish()
        startActivity(intent)
    }

    private fun onPhoneUpdated() {
        val intent = Intent()
        // Hands the new number back to the caller with the success result code, or an empty string
        // if the phone is null.
        intent.putExtra("updatedPhone", (registrationViewModel.phone
                ?: ""))
        activity?.setResult(SettingsActivity.REQUEST_UPDATE_PHONE_SUCCESS, intent)
        activity?.finish()
    }

    private fun onVerified() {
        // Passes the result to the shared view model, which decides the next registration step.
        registrationViewModel.onVerified()
    }
}
