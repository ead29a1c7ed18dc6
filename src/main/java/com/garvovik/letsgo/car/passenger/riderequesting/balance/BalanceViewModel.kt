/*
 * Fetches the passenger's balance and exposes it as display text in balanceText.
 */
package com.garvovik.letsgo.car.passenger.riderequesting.balance

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.garvovik.letsgo.car.passenger.commons.ServerCaller
import com.garvovik.letsgo.car.passenger.commons.makeNetworkCall

class BalanceViewModel(application: Application,
                       val serverCaller: ServerCaller) : AndroidViewModel(application) {
    val balanceText = MutableLiveData<String>()
    /**
     * postValue lets the text be published from any thread.
     */
    fun getBalance() {
        makeNetworkCall {
            val response = serverCaller.getBalance()
            // Currency, a space, then the balance with two decimals, e.g. "USD" and 12.5 give "USD
            // 12.50".
            balanceText.postValue("${response.currency} ${response.balance.format(2)}")
        }
    }
}
