/*
 * Shows and edits the signed-in passenger's profile settings. onCreate copies the persisted
 * passenger record into a bound PassengerData working copy, fills the layout, wires the click
 * handlers and asks ProfileViewModel for the profile. The view model's UI state then drives a
 * progress dialog and the profile-group label and colour swatch. Email edits are sent through
 * ProfileInteractor, which reports back through the BaseNetworkView callbacks, invalidData and
 * onUpdatedSuccessfully. Phone changes return from RegistrationActivity through onActivityResult
 * and are written straight into PersistentGlobalState, and leaving the screen compares the working
 * copy with the persisted record before discarding differences.
 */
package com.garvovik.letsgo.car.passenger.settings

import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.widget.Toast.LENGTH_SHORT

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.databinding.DataBindingUtil

import com.jaredrummler.android.colorpicker.ColorPickerDialog
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.basenetwork.BaseNetworkView
import com.garvovik.letsgo.car.passenger.commons.BasicUiState
import com.garvovik.letsgo.car.passenger.commons.GlobalFactory
import com.garvovik.letsgo.car.passenger.commons.PersistentGlobalState
import com.garvovik.letsgo.car.passenger.commons.ServerCaller
import com.garvovik.letsgo.car.passenger.commons.androidutilities.logout
import com.garvovik.letsgo.car.passenger.commons.utils.obtainViewModel
import com.garvovik.letsgo.car.passenger.databinding.ActivitySettingsBinding
import com.garvovik.letsgo.car.passenger.login.ReceivedPassengerData
import com.garvovik.letsgo.car.passenger.profile.ProfileViewModel
import com.garvovik.letsgo.car.passenger.registration.PassengerData
import com.garvovik.letsgo.car.passenger.registration.RegistrationActivity

import java.util.Locale

import org.jetbrains.anko.alert
import org.jetbrains.anko.browse
import org.jetbrains.anko.customView
import org.jetbrains.anko.editText
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.singleLine

class SettingsActivity : AppCompatActivity(), BaseNetworkView {

    /**
     * Snapshot read once in onCreate; stays null when no passenger is persisted.
     */
    var storedPassengerData: ReceivedPassengerData? = null
    /**
     * Working copy edited by this screen and bound to the layout; assigned in onCreate before any
     * listener can read it, and replaced wholesale after a phone update.
     */
    lateinit var passengerData: PassengerData
    /**
     * Only the most recently shown dialog is tracked, so dismissProgressDialog closes that one.
     */
    private var progressDialog: ProgressDialog? = null
    val persistentGlobalState: PersistentGlobalState = GlobalFactory.getPersistentGlobalState()
    /**
     * Built on first use, so no ServerCaller exists until an update is actually requested; this
     * activity is handed in as both context and view.
     */
    val profileInteractor: ProfileInteractor by lazy {
        ProfileInteractor(this, ServerCaller(), persistentGlobalState, this)
    }

    /**
     * Obtained lazily, on the first access in onCreate.
     */
    private val profileViewModel by lazy {
        obtainViewModel(this, ProfileViewModel::class.java)
    }

    /**
     * The dialog cannot be cancelled by the user, so every path that shows it must reach
     * dismissProgressDialog.
     */
    fun showProgressDialog(title: String, message: String = "") {
        progressDialog = ProgressDialog.show(this, title, message).apply {
            setCancelable(false)
            isIndeterminate = true
        }
    }

    /**
     * Does nothing when no dialog exists or it is already hidden, so the error callbacks can call
     * it unconditionally.
     */
    fun dismissProgressDialog() = progressDialog?.takeIf { it.isShowing }?.dismiss()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        storedPassengerData = persistentGlobalState.passengerData
        // When nothing is persisted, logout is called, but the rest of onCreate still runs with
        // the null fields below.
        storedPassengerData ?: logout(this)
        // Password is always the empty string here; onBackPressed treats any non-empty password as
        // an unsaved change.
        passengerData = PassengerData(
            storedPassengerData?.email,
            "",
            storedPassengerData?.name,
            storedPassengerData?.phone,
            storedPassengerData?.is_male,
            storedPassengerData?.optionalEmail
        )
        val binding = DataBindingUtil.setContentView<ActivitySettingsBinding>(
            this,
            R.layout.activity_settings
        )
        binding.passengerData = passengerData
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        populateData(binding)
        setupToolBar(binding)

        setupClickListeners(binding)


        // The observer is bound to this activity's lifecycle, so updates stop once it is
        // destroyed.
        profileViewModel.getProfileUiState.observe(this) {onGetProfileUiUpdated(it)}
        profileViewModel.getProfileInfo()
    }

    private fun onGetProfileUiUpdated(uiState: BasicUiState?) {
        // Null and any other state fall through to the empty branch and change nothing on screen.
        when(uiState) {
            BasicUiState.Loading -> {showProgressDialog(getString(R.string.loading))}
            BasicUiState.Loaded -> {
                dismissProgressDialog()
                onProfileLoaded()
            }
            BasicUiState.Error -> {
                dismissProgressDialog()
                unknownError()
            }
            else -> {}
        }
    }

    private fun onProfileLoaded() {
        val passengerProfileResponseDto = profileViewModel.passengerProfileResponseDto

        // With no response object the group label and swatch keep their layout defaults.
        if (passengerProfileResponseDto != null) {
            findViewById<TextView>(R.id.profileGroupName).text = passengerProfileResponseDto.profileGroup.name
            findViewById<TextView>(R.id.profileGroupName).setOnClickListener {
                // Tapping the group name opens a custom colour picker; a choice is only printed,
                // masked to RGB, e.g. 0xFF336699 prints "#336699".
                val dialog = ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM).create()

                dialog.setColorPickerDialogListener(object: ColorPickerDialogListener {
                    override fun onColorSelected(dialogId: Int, color: Int) {
                        println("onColorSelected: ${String.format("#%06X", 0xFFFFFF and color)}")
                    }

                    override fun onDialogDismissed(dialogId: Int) {
                        println("onDialogDismissed:")
                    }
                })
                dialog.show(supportFragmentManager, "color-picker-dialog")
            }

            // The stored colour may come with or without a leading '#'; one is stripped and one
            // added, so "ff0000" and "#ff0000" both parse, and text that Color.parseColor rejects
            // hides the swatch.
            val color = passengerProfileResponseDto.profileGroup.color
            if (color != null) {
                findViewById<CardView>(R.id.profileGroupColorIndicator).visibility = VISIBLE
                try {
                    findViewById<CardView>(R.id.profileGroupColorIndicator).setCardBackgroundColor(Color.parseColor("#" + color.trimStart('#')))
                } catch (e: IllegalArgumentException) {
                    findViewById<CardView>(R.id.profileGroupColorIndicator).visibility = GONE
                }
            } else {
                findViewById<CardView>(R.id.profileGroupColorIndicator).visibility = GONE
            }
        }
    }

    private fun populateData(binding: ActivitySettingsBinding) {
        // Gender is shown from the working copy, not from the server profile.
        binding.gender.setText(if (passengerData.isMale) R.string.male else R.string.female)
        // A null or blank optional email shows a placeholder instead of an empty line.
        findViewById<TextView>(R.id.optionalEmailTextView).text = if (passengerData.optionalEmail.isNullOrBlank()) {
            getString(R.string.no_email_address)
        } else {
            passengerData.optionalEmail
        }
    }

    private fun setupClickListeners(binding: ActivitySettingsBinding) {
        // Sends the whole working copy as it stands; unlike the email path, no progress dialog is
        // shown first.
        binding.updateInfo.setOnClickListener {
            profileInteractor.updateProfileData(passengerData)
        }

        findViewById<ImageView>(R.id.updatePhoneTextView).setOnClickListener {
            // Opens registration in phone-update mode; the outcome arrives in onActivityResult.
            AnkoInternals.internalStartActivityForResult(
                    this,
                    RegistrationActivity::class.java,
                    REQUEST_UPDATE_PHONE,
                    arrayOf("updatePhoneNumber" to true))
        }

        findViewById<ImageView>(R.id.updateEmailTextView).setOnClickListener {
            // Filled in when the alert builds its custom view, so it is read later only inside the
            // positive-button handler.
            var emailEditText: EditText? = null
            alert(getString(R.string.update_email)) {
                customView {
                    emailEditText = editText {
                        hint = context.getString(R.string.update_email)
                        singleLine = false
                    }
                }
                positiveButton(getString(R.string.update)) {
                    // Any text, even an empty one, replaces optionalEmail in the working copy
                    // before the server has answered.
                    emailEditText?.text?.let {
                        passengerData.optionalEmail = it.toString()
                        showProgressDialog(getString(R.string.loading))
                        profileInteractor.updateProfileData(passengerData)
                    }
                }
                negativeButton(getString(R.string.cancel)) {}
                onCancelled {  }
            }.show()
        }


        findViewById<TextView>(R.id.logoutTextView).setOnClickListener {
            logout(this)
        }

        findViewById<TextView>(R.id.termsAndConditions).setOnClickListener {
            // Only Arabic, French and English locales open a page; any other language makes the
            // tap do nothing.
            when(Locale.getDefault().language) {
                "ar" -> browse("https://company.example/carapp-tc-ar/")
                "fr" -> browse("https://company.example/carapp-tc-fr/")
                "en" -> browse("https://company.example/carapp-tc-en/")
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result code is checked; the phone comes back under the "updatedPhone" extra.
        if (resultCode == REQUEST_UPDATE_PHONE_SUCCESS && data != null) {
            data.extras?.let {
                it.getString("updatedPhone")?.let {
                    // Rebuilds the record with the new phone so it can be persisted, copying the
                    // other fields from the working copy.
                    val receivedPassengerData = ReceivedPassengerData(passengerData.name, passengerData.email , passengerData.optionalEmail, it, passengerData.isMale, true)
                    // The working copy is rebuilt from the same values with an empty password,
                    // which keeps onBackPressed from seeing this as unsaved.
                    passengerData = PassengerData(receivedPassengerData.email, "", receivedPassengerData.name, receivedPassengerData.phone, receivedPassengerData.is_male, receivedPassengerData.optionalEmail)
                    persistentGlobalState.passengerData = receivedPassengerData
                    findViewById<TextView>(R.id.phoneNumberTextView).text = it
                    onUpdatedSuccessfully()
                }
            }
        }
    }

    /**
     * Sets the title and up navigation on the bound toolbar and installs it as the action bar.
     */
    private fun setupToolBar(binding: ActivitySettingsBinding) {
        val toolbar = binding.toolbar
        toolbar.title = getString(R.string.profile_titile)
        toolbar.setTitleTextColor(Color.WHITE)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeButtonEnabled(true);
    }


    /**
     * A rejected session closes the dialog and signs the passenger out.
     */
    override fun unauthorized() {
        dismissProgressDialog()
        logout(this)
    }

    override fun invalidRequest() {
        dismissProgressDialog()
        Toast.makeText(this, R.string.invalid_request, LENGTH_SHORT).show()
    }

    override fun unknownError() {
        dismissProgressDialog()
        Toast.makeText(this, R.string.unknown_error, LENGTH_SHORT).show()
    }

    override fun connectionError() {
        dismissProgressDialog()
        Toast.makeText(this, R.string.connection_error, LENGTH_SHORT).show()
    }

    /**
     * Reads the optional email back from persisted state rather than from the working copy, so the
     * label shows what was stored.
     */
    fun onUpdatedSuccessfully() {
        dismissProgressDialog()
        Toast.makeText(this, getString(R.string.profile_updated_successfully), LENGTH_SHORT).show()
        findViewById<TextView>(R.id.optionalEmailTextView).text = if (persistentGlobalState.passengerData?.optionalEmail.isNullOrBlank()) {
            getString(R.string.no_email_address)
        } else {
            persistentGlobalState.passengerData?.optionalEmail
        }
    }

    /**
     * Compares gender, email, name, phone and password against the persisted record; a difference
     * prompts before leaving, while optionalEmail is not compared.
     */
    override fun onBackPressed() {
        persistentGlobalState.passengerData?.let { savedPassengerData ->
            if (savedPassengerData.is_male != passengerData.isMale
                || savedPassengerData.email != passengerData.email
                || savedPassengerData.name != passengerData.name
                || savedPassengerData.phone != passengerData.phone
                || passengerData.password != ""
            ) {
                alert(getString(R.string.changes_will_be_lost)) {
                    positiveButton(getString(R.string.leave_anyway)) {
                        super.onBackPressed()
                    }
                }.show()
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * Shows the message it is given after closing any progress dialog.
     */
    fun invalidData(invalidEmailMessage: String) {
        dismissProgressDialog()
        Toast.makeText(this, invalidEmailMessage, LENGTH_SHORT).show()
    }

    /**
     * Request code sent with the phone-update launch, and the result code onActivityResult accepts
     * as success.
     */
    companion object {
        val REQUEST_UPDATE_PHONE = 3
        val REQUEST_UPDATE_PHONE_SUCCESS = 3
    }
}
