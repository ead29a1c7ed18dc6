/*
 * Shows the screen where a user accepts the terms and enters a phone number before a verification
 * code is requested. A button tap checks the terms box and the number, then hands the full number
 * to RequestVerificationCodeViewModel. That view model's loading, error and verification LiveData
 * drive the screen. RegistrationViewModel's isForPhoneUpdate flag decides the outcome: the screen
 * moves on through onPhoneSubmitted, shows a toast, or asks the user to confirm a new
 * registration.
 */
package com.garvovik.letsgo.car.passenger.registration.verification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.hbb20.CountryCodePicker
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.makeGone
import com.garvovik.letsgo.car.passenger.commons.makeVisible
import com.garvovik.letsgo.car.passenger.commons.utils.obtainViewModel
import com.garvovik.letsgo.car.passenger.registration.RegistrationViewModel
import java.util.Locale
import org.jetbrains.anko.alert
import org.jetbrains.anko.browse

class RequestVerificationCodeFragment : Fragment() {

    /**
     * Resolved lazily on first use, so it needs the fragment attached to an AppCompatActivity; the
     * cast throws otherwise.
     */
    internal val viewModel: RequestVerificationCodeViewModel by lazy {
        obtainViewModel(activity as AppCompatActivity, RequestVerificationCodeViewModel::class.java)
    }

    /**
     * Its isForPhoneUpdate flag switches this screen between sign-in or sign-up and changing an
     * existing phone number.
     */
    private val registrationViewModel: RegistrationViewModel by lazy {
        obtainViewModel(activity as AppCompatActivity, RegistrationViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_request_verification_code, container, false)
    }

    /**
     * Setup runs here because every step calls requireView(), which throws until onCreateView has
     * returned a view.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupView()
        setupClickListeners()
        setupObservers()
        // Links the picker to the phone field, so isValidFullNumber and fullNumber read in the
        // click listener reflect what the user typed.
        requireView().findViewById<CountryCodePicker>(R.id.countryCodePicker).registerCarrierNumberEditText(requireView().findViewById<EditText>(R.id.phoneNumberLoginEditText))
    }

    private fun setupView() {
        requireView().findViewById<TextView>(R.id.termsOfAgreement).setOnClickListener {
            // Only three language codes open a terms page; in any other locale the tap does
            // nothing.
            when (Locale.getDefault().language) {
                "en" -> activity?.browse("https://company.example/carapp-tc-en/")
                "ar" -> activity?.browse("https://company.example/carapp-tc-ar/")
                "fr" -> activity?.browse("https://company.example/carapp-tc-fr/")
            }
        }
        // The update notice appears only in phone-update mode.
        if (registrationViewModel.isForPhoneUpdate)
            makeVisible(requireView().findViewById<TextView>(R.id.updatePhoneTextView))
        else
            makeGone(requireView().findViewById<TextView>(R.id.updatePhoneTextView))
    }

    private fun setupObservers() {
        // A null value counts as not loading, since only true shows the progress bar.
        viewModel.loading.observe(viewLifecycleOwner, Observer { isLoading ->
            if (isLoading == true)
                showProgressDialog()
            else
                dismissProgressDialog()
        })

        // The emitted value is passed straight to the toast; a null emission shows nothing.
        viewModel.showError.observe(viewLifecycleOwner, Observer { errorMsgId ->
            errorMsgId?.run {
                activity?.let { Toast.makeText(it, this, Toast.LENGTH_SHORT).show() }
            }
        })

        viewModel.verifiedHasAccount.observe(viewLifecycleOwner, Observer {
            onVerifiedHasAccount()
        })

        viewModel.verifiedNewAccount.observe(viewLifecycleOwner, Observer {
            onVerifiedNewAccount()
        })
    }

    /**
     * In update mode an existing account means the number is already taken, so the user only gets
     * a toast; otherwise sign-in continues with isNewAccount false.
     */
    private fun onVerifiedHasAccount() {
        if (registrationViewModel.isForPhoneUpdate)
            activity?.let { Toast.makeText(it, R.string.phone_exists, Toast.LENGTH_SHORT).show() }
        else
            navigateToPhoneVerification(false)
    }

    internal fun navigateToPhoneVerification(isNewAccount: Boolean) {
        // Throws when the view model holds no entered number, so navigation never submits a
        // missing phone.
        val enteredPhoneNumber = viewModel.enteredPhoneNumber ?: throw Exception("viewModel.enteredPhoneNumber is null")
        registrationViewModel.onPhoneSubmitted(isNewAccount, enteredPhoneNumber)
    }

    /**
     * In update mode an unregistered number is the wanted case, so it continues at once with
     * isNewAccount true; otherwise the user must confirm registration first.
     */
    private fun onVerifiedNewAccount() {
        if (registrationViewModel.isForPhoneUpdate)
            navigateToPhoneVerification(true)
        else
            showNewRegistrationDialog()
    }

    private fun showNewRegistrationDialog() {
        context?.let {
            it.alert {
                isCancelable = true
                title = it.getString(R.string.don_t_have_an_account_register)
                // Appends the entered number so the user can check it before confirming.
                message = it.getString(R.string.new_registration_message) + "\n" + viewModel.enteredPhoneNumber
                // Only confirming continues; cancelling or dismissing the dialog leaves the user
                // on this screen.
                positiveButton(it.getString(R.string.confirm)) {
                    navigateToPhoneVerification(true)
                }
                negativeButton(R.string.cancel) { }
            }.show()
        }
    }

    /**
     * Hides the button while loading is true, so the request cannot be sent again mid-flight.
     */
    fun showProgressDialog() {
        makeVisible(requireView().findViewById<ProgressBar>(R.id.signUpProgressBar))
        makeGone(requireView().findViewById<Button>(R.id.signUpButton))
    }

    /**
     * Reverses showProgressDialog, making the button tappable again.
     */
    private fun dismissProgressDialog() {
        makeVisible(requireView().findViewById<Button>(R.id.signUpButton))
        makeGone(requireView().findViewById<ProgressBar>(R.id.signUpProgressBar))
    }

    private fun setupClickListeners() {
        requireView().findViewById<Button>(R.id.signUpButton).setOnClickListener {
            // The terms check runs first, so no number is validated or sent until the box is
            // ticked.
            if (!requireView().findViewById<CheckBox>(R.id.termsCheckBox).isChecked) {
                activity?.let { Toast.makeText(it, getString(R.string.agree_to_continue), Toast.LENGTH_SHORT).show() }
                return@setOnClickListener
            }
            // Only a number the picker judges valid for the selected country reaches the view
            // model; any other gets an invalid-phone toast.
            if (requireView().findViewById<CountryCodePicker>(R.id.countryCodePicker).isValidFullNumber) {
                viewModel.onPhoneNumberEntered(requireView().findViewById<CountryCodePicker>(R.id.countryCodePicker).fullNumber)
            } else {
                activity?.let { Toast.makeText(it, R.string.invalid_phone, Toast.LENGTH_SHORT).show() }
            }
        }
    }
}
