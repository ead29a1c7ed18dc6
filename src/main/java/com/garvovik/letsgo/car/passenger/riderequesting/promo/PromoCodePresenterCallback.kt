/*
 * Receives the outcome of a redemption: three failure kinds plus one result per server status
 * code.
 */
package com.garvovik.letsgo.car.passenger.riderequesting.promo

interface PromoCodePresenterCallback {
    fun onPromoConnectionError()
    fun onPromoUnknownError()
    fun onPromoInvalidRequest()

    fun onRedeemedSuccessfully(amount: Double)
    fun onPromoExpired()
    fun onMaxUsersExceeded()
    fun onPromoNotFound()
    fun onPromoAlreadyUsed()
    fun onPromoNotEligible()
}
