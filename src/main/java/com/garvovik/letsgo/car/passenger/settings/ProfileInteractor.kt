package com.garvovik.letsgo.car.passenger.settings

import android.content.Context
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.basenetwork.NetworkInteractor
import com.garvovik.letsgo.car.passenger.basenetwork.NetworkInteractorImp
import com.garvovik.letsgo.car.passenger.basenetwork.NetworkPresenter
import com.garvovik.letsgo.car.passenger.commons.PersistentGlobalState
import com.garvovik.letsgo.car.passenger.commons.ServerCaller
import com.garvovik.letsgo.car.passenger.login.ReceivedPassengerData
import com.garvovik.letsgo.car.passenger.registration.PassengerData

/**
 * Stores the data passed to updateProfileData so that updatedSuccessfully can persist that same
 * data later.
 */
class ProfileInteractor(val profileActivity : SettingsActivity,
                        val serverCaller: ServerCaller,
                        val persistentGlobalState: PersistentGlobalState,
                        val context: Context)
{
    lateinit var passengerData: PassengerData
    val networkPresenter = NetworkPresenter(profileActivity)
    val networkInteractor : NetworkInteractor = NetworkInteractorImp(networkPresenter)
    internal val invalidPhoneMessage : String =
        context.getString(R.string.invalid_phone)

    internal val invalidEmailMessage : String =
        context.getString(R.string.invalid_email)

    fun updateProfileData(passengerData: PassengerData) {
        // The optional email may be empty; a given one counts as valid only if it contains both
        // "@" and "." somewhere. An invalid one makes no server call.
        val optionalEmail = passengerData.optionalEmail.orEmpty()
        if (optionalEmail.isEmpty() || (optionalEmail.contains("@") && optionalEmail.contains("."))) {
            // Saved only when sent, so updatedSuccessfully stores the data the server accepted.
            // It reads this lateinit field and throws if nothing was sent.
            this.passengerData = passengerData
            serverCaller.updateProfileData(passengerData, this)
        } else profileActivity.invalidData(invalidEmailMessage)
    }

    fun updatedSuccessfully () {
        persistentGlobalState.setPassengerData(ReceivedPassengerData(
            passengerData.name,
            passengerData.email,
            passengerData.optionalEmail,
            passengerData.phone,
            passengerData.isMale,
            true))
        profileActivity.onUpdatedSuccessfully()
    }

    private fun invalidPhone(passenger: PassengerData): Boolean {

        // Accepts "+249" with 13 characters, "00249" with 14 characters, or a leading "0" with 10
        // characters. For example, "0912345678" is accepted.
        return if (!passenger.phone.startsWith("+249")) {
            if (passenger.phone.startsWith("00249")) passenger.phone.length != 14
            else !(passenger.phone.startsWith("0") && passenger.phone.length == 10)
        } else passenger.phone.length != 13


    }


}
