/*
 * Runs a dialog in which a call-center operator looks up a passenger by phone number, registers a
 * new passenger when needed, and hands the chosen passenger back to the caller. show() inflates
 * the layout and opens the dialog, then attaches the state observer and the button listeners. The
 * view model's uiState drives which panel is visible, and button clicks call into the view model.
 * The phone number validated during lookup is kept in a field so the registration step can reuse
 * it. When the PassengerSelected state arrives, the dialog closes and onDismiss receives the
 * converted passenger data and the view model's token.
 */
package com.garvovik.letsgo.car.passenger.riderequesting.callcenter

import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import com.hbb20.CountryCodePicker
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.dto.GetPassengerInfoDto
import com.garvovik.letsgo.car.passenger.commons.makeGone
import com.garvovik.letsgo.car.passenger.commons.makeVisible
import com.garvovik.letsgo.car.passenger.commons.utils.obtainViewModel
import com.garvovik.letsgo.car.passenger.login.ReceivedPassengerData

class CallCenterPassengerDialog(
    private val activity: AppCompatActivity,
    private val inflater: LayoutInflater,
    private val onDismiss: (ReceivedPassengerData?, String?) -> Unit
) {

    private val viewModel by lazy { activity.obtainViewModel(CallCenterPassengerViewModel::class.java) }
    private var dialogView: View? = null
    /**
     * Stays null until a lookup passes validation, and registration is refused while it is null.
     */
    private var phoneNumber: String? = null
    /**
     * Starts as true to match the spinner's initial selection of position 0.
     */
    private var isMale = true
    private var alertDialog: AlertDialog? = null

    fun show() {
        // The view model may still hold the last dialog's final state, and LiveData replays the
        // current value to a new observer. Resetting the state here makes the new dialog open on
        // the search panel.
        viewModel.uiState.value = CallCenterDialogUiState.Search
        val alertDialogBuilder = AlertDialog.Builder(activity)
        dialogView = inflater.inflate(R.layout.call_center_passenger_dialog, null)
        alertDialogBuilder.setView(dialogView)
        setupGenderSpinner()

        // Linking the edit text lets the picker's isValidFullNumber and fullNumber read the number
        // typed into it.
        dialogView?.findViewById<CountryCodePicker>(R.id.callCenterCountryCodePicker)?.registerCarrierNumberEditText(dialogView?.findViewById(
            R.id.callCenterPhoneNumberEditText
        ))

        alertDialog = alertDialogBuilder.create()
        alertDialog?.show()

        // Runs after create(), so alertDialog is already set if a PassengerSelected state needs to
        // dismiss it.
        setupObservers()
        setupClickListeners()
    }

    private fun setupGenderSpinner() {
        val spinner = dialogView?.findViewById<AppCompatSpinner>(R.id.callCenterGenderSpinner)
        val adapter = ArrayAdapter.createFromResource(
            activity,
            R.array.gender, R.layout.registration_gender_spinner_text_view
        )
        adapter.setDropDownViewResource(R.layout.registration_gender_spinner_row)
        spinner?.adapter = adapter
        spinner?.setSelection(0)
        spinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 means male, and every other position counts as female.
                isMale = position == 0
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }
    }

    private fun setupObservers() {
        // The view model outlives each dialog; only this dialog may react to its states.
        viewModel.uiState.removeObservers(activity)
        viewModel.uiState.observe(activity, ::onUiStateChanged)
    }

    private fun onUiStateChanged(uiState: CallCenterDialogUiState?) {
        if (uiState == null) return
        // Every state first hides all five panels, so at most one panel is shown after the when
        // block below.
        makeGone(dialogView?.findViewById(R.id.callCenterLoadingLayout),
            dialogView?.findViewById(R.id.checkPassengerLayout),
            dialogView?.findViewById(R.id.connectionErrorLayout),
            dialogView?.findViewById(R.id.callCenterPassengerExistLayout),
            dialogView?.findViewById(R.id.callCenterRegisterPassengerLayout))
        when(uiState) {
            CallCenterDialogUiState.Search -> makeVisible(dialogView?.findViewById(R.id.checkPassengerLayout))
            CallCenterDialogUiState.PassengerFound -> {
                dialogView?.findViewById<TextView>(R.id.callCenterPassengerNameTextView)?.text = viewModel.passengerInfoDto?.name
                dialogView?.findViewById<TextView>(R.id.callCenterPassengerEmailTextView)?.text = viewModel.passengerInfoDto?.optionalEmail
                // A missing DTO, or an isMale value of false, both display "Female".
                dialogView?.findViewById<TextView>(R.id.callCenterPassengerGenderTextView)?.text = if (viewModel.passengerInfoDto?.isMale == true) "Male" else "Female"
                makeVisible(dialogView?.findViewById(R.id.callCenterPassengerExistLayout))
            }
            CallCenterDialogUiState.RegisterPassenger -> {
                makeVisible(dialogView?.findViewById(R.id.callCenterRegisterPassengerLayout))
            }
            CallCenterDialogUiState.Loading -> {
                makeVisible(dialogView?.findViewById(R.id.callCenterLoadingLayout))
            }
            CallCenterDialogUiState.Error -> {
                makeVisible(dialogView?.findViewById(R.id.connectionErrorLayout))
            }
            CallCenterDialogUiState.PassengerSelected -> {
                alertDialog?.dismiss()
                // Switching back to Search before calling onDismiss means a later dialog will not
                // replay PassengerSelected and close itself the moment it starts observing.
                viewModel.uiState.value = CallCenterDialogUiState.Search
                onDismiss(viewModel.passengerInfoDto?.toReceivedPassengerData(), viewModel.token)
            }
        }

    }

    private fun setupClickListeners(){
        dialogView?.findViewById<Button>(R.id.getRecipientInfoButton)?.setOnClickListener {
            // A missing picker counts as invalid, so no lookup starts.
            val isValid = dialogView?.findViewById<CountryCodePicker>(R.id.callCenterCountryCodePicker)?.isValidFullNumber ?: false
            if(!isValid) {
                Toast.makeText(activity, "Please enter a valid phone number", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val phone = dialogView?.findViewById<CountryCodePicker>(R.id.callCenterCountryCodePicker)?.fullNumber ?: ""
            // Saved for onRegisterPassengerClicked, and overwritten by each valid lookup.
            phoneNumber = phone
            viewModel.getPassengerInfo(phone)

            // Retrying from the connection error view repeats the last lookup
            dialogView?.findViewById<Button>(R.id.connectionErrorButton)?.setOnClickListener {
                viewModel.getPassengerInfo(phone)
            }
        }

        dialogView?.findViewById<Button>(R.id.callCenterRegisterPassengerButton)?.setOnClickListener {
            onRegisterPassengerClicked()

            // This listener replaces the retry listener set by a lookup. Whichever of the two
            // buttons was clicked last decides what the error view's retry does.
            dialogView?.findViewById<Button>(R.id.connectionErrorButton)?.setOnClickListener {
                onRegisterPassengerClicked()
            }
        }

        dialogView?.findViewById<Button>(R.id.selectPassengerButton)?.setOnClickListener {
            viewModel.onPassengerSelected()
        }
    }

    private fun onRegisterPassengerClicked() {
        // A local copy lets the null check smart-cast the mutable field.
        val phoneNumber = phoneNumber
        if (phoneNumber == null) {
            Toast.makeText(activity, "Invalid phone number", Toast.LENGTH_SHORT).show()
            return
        }

        val name = dialogView?.findViewById<EditText>(R.id.passengerNameEditText)?.text?.toString()
        // Catches a missing view as well as empty or whitespace-only input.
        if (name.isNullOrBlank()) {
            Toast.makeText(activity, "Invalid name", Toast.LENGTH_SHORT).show()
            return
        }

        val email = dialogView?.findViewById<EditText>(R.id.optionalEmailEditText)?.text
        val isMale = isMale
        viewModel.registerPassenger(name, email.toString(), phoneNumber, isMale)
    }

    /**
     * Converts the looked-up DTO into the login data type. It passes phone in two argument
     * positions and true as the final argument.
     */
    private fun GetPassengerInfoDto.PassengerInfoDto.toReceivedPassengerData() : ReceivedPassengerData {
        return ReceivedPassengerData(
            name, phone, optionalEmail, phone, isMale, true
        )
    }
}
