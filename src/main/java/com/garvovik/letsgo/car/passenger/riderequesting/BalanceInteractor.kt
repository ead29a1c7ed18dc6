/*
 * Fetches the passenger's balance and hands it to a callback. getBalance passes this object to
 * ServerCaller.getBalance, and when onBalanceRetrieved is called with a response, that response is
 * forwarded unchanged to the BalanceCallback. At construction it also wraps the given view in a
 * NetworkPresenter and a NetworkInteractorImp and reads two error strings from resources, so the
 * Context must be usable when the object is built.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import android.content.Context
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.basenetwork.BaseNetworkView
import com.garvovik.letsgo.car.passenger.basenetwork.NetworkInteractor
import com.garvovik.letsgo.car.passenger.basenetwork.NetworkInteractorImp
import com.garvovik.letsgo.car.passenger.basenetwork.NetworkPresenter
import com.garvovik.letsgo.car.passenger.commons.PersistentGlobalState
import com.garvovik.letsgo.car.passenger.commons.ServerCaller
import com.garvovik.letsgo.car.passenger.profile.BalanceResponse
import com.garvovik.letsgo.car.passenger.registration.PassengerData

class BalanceInteractor(val rideRequestingActivity: BaseNetworkView,
                        val balanceCallback: BalanceCallback,
                        val serverCaller: ServerCaller,
                        val persistentGlobalState: PersistentGlobalState,
                        val context: Context) {
    val networkPresenter = NetworkPresenter(rideRequestingActivity)
    /**
     * Built from the presenter on the line above, so it depends on that property being declared
     * and initialized first.
     */
    val networkInteractor: NetworkInteractor = NetworkInteractorImp(networkPresenter)
    internal val invalidPhoneMessage = context.getString(R.string.invalid_phone)
    internal val invalidEmailMessage = context.getString(R.string.invalid_email)
    lateinit var passengerData: PassengerData


    fun onBalanceRetrieved(balanceResponse: BalanceResponse) {
        balanceCallback.updateBalance(balanceResponse)
    }

    fun getBalance() {
        serverCaller.getBalance(this)
    }
}
