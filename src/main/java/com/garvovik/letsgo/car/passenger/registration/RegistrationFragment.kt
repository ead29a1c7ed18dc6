/*
 * Shows the registration form, with a fresh PassengerData bound through data binding and a gender
 * spinner that writes isMale. On submit, it reads the verified phone from the shared view model
 * and hands the form data, the phone and the app version code to the activity's presenter. The
 * presenter answers through the RegistrationView callbacks. Each callback dismisses the progress
 * dialog, then shows a toast, shows an update alert, or moves to ride requesting. The presenter
 * and the view model are both resolved lazily from the host activity, so the host must be a
 * RegistrationActivity.
 */
package com.garvovik.letsgo.car.passenger.registration

import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.utils.obtainViewModel
import com.garvovik.letsgo.car.passenger.databinding.FragmentRegistrationBinding
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingActivity
import org.jetbrains.anko.alert
import org.jetbrains.anko.browse

class RegistrationFragment : Fragment(), RegistrationView {

    /**
     * Set in onCreateView; the !! reads elsewhere throw if they run before the view exists.
     */
    private var binding: FragmentRegistrationBinding? = null
    private var progressDialog: ProgressDialog? = null
    private val presenter: RegistrationPresenter by lazy {
        (activity as RegistrationActivity).presenter
    }

    private val registrationViewModel by lazy {
        (activity as AppCompatActivity).obtainViewModel( RegistrationViewModel::class.java)

    }

    /**
     * Made non-cancellable so the user cannot dismiss it while the request is pending; the result
     * callbacks close it instead.
     */
    fun showProgressDialog(title: String, message: String) {
        progressDialog = ProgressDialog.show(context, title, message).apply {
            setCancelable(false)
            isIndeterminate = true
        }
    }

    /**
     * Does nothing when no dialog was created or it is already hidden.
     */
    private fun dismissProgressDialog() = progressDialog?.takeIf { it.isShowing }?.dismiss()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_registration, container, false)
        // A new object is created each time the view is built, so form values do not carry over to
        // a recreated view.
        val passengerData = PassengerData()
        binding!!.passengerData = passengerData

        setupGenderSpinner()
        val rootView = binding!!.root
        setupClickListeners(rootView)
        return rootView
    }

    private fun setupGenderSpinner() {
        binding!!.gender.let {
                val adapter = ArrayAdapter.createFromResource(requireContext(),
                        R.array.gender,
                        R.layout.registration_gender_spinner_text_view)
                adapter.setDropDownViewResource(R.layout.registration_gender_spinner_row)
                it.setAdapter(adapter)
            // Item 1 is selected only when isMale is exactly false; true or unset selects item 0.
            it.setSelection(if (binding?.passengerData?.isMale == false) 1 else 0)

            it.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                    //Nothing
                }

                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Position 0 counts as male; any other position sets false.
                    binding?.passengerData?.isMale = position == 0
                }
            }
        }
    }

    private fun setupClickListeners(rootView: View) {
        binding!!.registrationButton.setOnClickListener { register() }
        binding!!.registrationLogin.setOnClickListener { navigateToLogin() }
        rootView.findViewById<TextView>(R.id.termsAndConditions).setOnClickListener {
            activity?.browse("https://terms.example/terms-and-conditions")
        }
    }

    /**
     * Restarts the activity with no extras, so the flow returns to the request-code screen with
     * the phone-update flag read as false.
     */
    private fun navigateToLogin() {
        val intent = Intent(activity, RegistrationActivity::class.java)
        activity?.finish()
        startActivity(intent)
    }
    fun register() {
        showProgressDialog("registering", "")
        val phone = registrationViewModel.phone
        // With no phone in the shared view model, the flow starts over instead of registering.
        if (phone == null) {
            navigateToLogin()
            return
        }
        val passengerData = binding!!.passengerData
        // Nothing is sent when the binding holds no PassengerData.
        passengerData?.let { presenter.register(it, phone, getVersionCode()) }
    }


    private fun getVersionCode(): Int {
        return try {
            // Gives -1 when the context or package info is unavailable, and 1 when the package
            // name is not found.
            context?.packageManager?.getPackageInfo(context?.packageName.toString(), 0)?.versionCode ?: -1
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            1
        }
    }

    override fun invalidData(message: String) {
        dismissProgressDialog()
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Finishes this activity before starting ride requesting, so Back does not return to
     * registration.
     */
    override fun registeredSuccessfully() {
        dismissProgressDialog()
        Toast.makeText(context, getString(R.string.registered_successfully_message), Toast.LENGTH_SHORT).show()
        val intent = Intent(activity, RideRequestingActivity::class.java)
        activity?.finish()
        startActivity(intent)
    }

    override fun emailExists() {
        dismissProgressDialog()
        Toast.makeText(context, getString(R.string.email_exists), Toast.LENGTH_SHORT).show()
    }

    override fun phoneExists() {
        dismissProgressDialog()
        Toast.makeText(context, getString(R.string.phone_exists), Toast.LENGTH_SHORT).show()
    }

    /**
     * The alert's only button opens the app's store listing.
     */
    override fun outDatedVersion() {
        dismissProgressDialog()
        activity?.alert(R.string.outdated_app_message){
            positiveButton(getString(R.string.update)){
                openPlayStore()
            }
        }?.show()
    }

    internal fun openPlayStore() {
        val packageName = context?.packageName
        // Tries the store app's market: link first; if no app handles it, the same package id is
        // opened as a web page instead.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (anfe: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    /**
     * Reuses the generic unknown-error message, not a separate one.
     */
    override fun unauthenticated() {
        dismissProgressDialog()
        Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show()
    }

    override fun unauthorized() {
        dismissProgressDialog()
        Toast.makeText(context, R.string.unauthorized, Toast.LENGTH_SHORT).show()
    }

    override fun invalidRequest() {
        dismissProgressDialog()
        Toast.makeText(context, R.string.invalid_request, Toast.LENGTH_SHORT).show()
    }

    override fun unknownError() {
        dismissProgressDialog()
        Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show()
    }

    override fun connectionError() {
        dismissProgressDialog()
        Toast.makeText(context, R.string.connection_error, Toast.LENGTH_SHORT).show()
    }

}
