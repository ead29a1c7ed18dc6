/*
 * Receives a retrieved balance response forwarded by BalanceInteractor.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import com.garvovik.letsgo.car.passenger.profile.BalanceResponse

interface BalanceCallback {
    fun updateBalance(balanceResponse: BalanceResponse)
}
