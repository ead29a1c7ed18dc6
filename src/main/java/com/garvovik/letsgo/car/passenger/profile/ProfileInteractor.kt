/*
 * Validates profile edits from the activity and sends them through ServerCaller, passing itself so
 * results can come back here. On a reported successful update it tells the activity first and then
 * saves a ReceivedPassengerData into PersistentGlobalState, built from the copy kept at send time.
 * The balance and redemption callbacks go straight on to the activity. Checks run in a fixed
 * order, and only the first failure's message is shown.
 */
package com.garvovik.letsgo.car.passenger.profile

import android.content.Context

import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.basenetwork.NetworkInteractor
import com.garvovik.letsgo.car.passenger.basenetwork.NetworkInteractorImp
import com.garvovik.letsgo.car.passenger.basenetwork.NetworkPresenter
import com.garvovik.letsgo.car.passenger.commons.PersistentGlobalState
import com.garvovik.letsgo.car.passenger.commons.ServerCaller
import com.garvovik.letsgo.car.passenger.login.ReceivedPassengerData
import com.garvovik.letsgo.car.passenger.registration.PassengerData

class ProfileInteractor(val profileActivity: ProfileActivity,
                        val serverCaller: ServerCaller,
                        val persistentGlobalState: PersistentGlobalState,
                        val context: Context) {

    lateinit var passengerData: PassengerData
    val networkPresenter: NetworkPresenter = NetworkPresenter(profileActivity)
    val networkInteractor: NetworkInteractor = NetworkInteractorImp(networkPresenter)

    /**
     * Both messages are resolved once, at construction, from the given context.
     */
    internal val invalidPhoneMessage = context.getString(R.string.invalid_phone)
    internal val invalidEmailMessage = context.getString(R.string.invalid_email)

    fun updateProfileData(passengerData: PassengerData) {
        // This only tests that "@" and "." occur somewhere, not their order, so "a.b@c" passes
        // while "ab@c" fails. It runs before the phone check.
        if (!passengerData.email.contains("@") || !passengerData.email.contains(".")) {
            profileActivity.invalidData(invalidEmailMessage)
            return
        }

        if (invalidPhone(passengerData)) {
            profileActivity.invalidData(invalidPhoneMessage)
            return
        }

        // Stored only when sent, so updatedSuccessfully builds the saved copy from the data the
        // server accepted; calling it before any send throws, since the field is lateinit.
        this.passengerData = passengerData
        // The interactor itself is handed over as the receiver for the server's response.
        serverCaller.updateProfileData(passengerData, this)
    }

    fun updatedSuccessfully() {
        profileActivity.onUpdatedSuccessfully()

        // The saved record copies five fields from the stored data and sets the last argument to
        // true.
        persistentGlobalState.setPassengerData(
            ReceivedPassengerData(
                passengerData.name,
                passengerData.email,
                passengerData.optionalEmail,
                passengerData.phone,
                passengerData.isMale,
                true
            )
        )
    }

    // Accepts "+249" (13 chars), "00249" (14 chars) or local "0" (10 chars) numbers
    private fun invalidPhone(passenger: PassengerData): Boolean {
        // when takes only the first matching branch, so "00249" is tested before the broader "0"
        // prefix. For example, "0024912345" (10 chars) matches the "00249" branch, fails its
        // length test of 14, and falls through to true instead of reaching the "0" rule.
        when {
            passenger.phone.startsWith("+249") -> {
                if (passenger.phone.length == 13) return false
            }

            passenger.phone.startsWith("00249") -> {
                if (passenger.phone.length == 14) return false
            }

            passenger.phone.startsWith("0") -> {
                if (passenger.phone.length == 10) return false
            }
        }
        return true
    }

    fun onBalanceRetrieved(balanceResponse: BalanceResponse) {
        profileActivity.updateBalance(balanceResponse)
    }

    fun onPointsRedeemed(redemptionResponse: RedemptionResponse) {
        profileActivity.onPointsRedeemed(redemptionResponse)
    }

    fun onPointsCannotBeRedeemed() {
        profileActivity.onPointsCannotBeRedeemed()
    }

    fun onRedeemButtonClicked() {
        serverCaller.redeemPoints(this)
    }
}
