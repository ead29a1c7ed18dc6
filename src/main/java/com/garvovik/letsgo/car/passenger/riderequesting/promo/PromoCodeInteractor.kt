/*
 * Starts promo code redemption and routes network failures. redeemPromoCode hands this object to
 * ServerCaller as the NetworkInteractor, so failures come back through the overrides below. Auth
 * failures go to the shared NetworkPresenter, and the rest go to the promo callback.
 */
package com.garvovik.letsgo.car.passenger.riderequesting.promo

import com.garvovik.letsgo.car.passenger.basenetwork.NetworkInteractor
import com.garvovik.letsgo.car.passenger.basenetwork.NetworkPresenter
import com.garvovik.letsgo.car.passenger.commons.ServerCaller

class PromoCodeInteractor(
    val callback: PromoCodePresenterCallback,
    private val presenter: NetworkPresenter,
    private val serverCaller: ServerCaller

) : NetworkInteractor {
    override fun unauthorized() {
        presenter.unauthorized()
    }

    /**
     * Network and connection errors both end in onPromoConnectionError, so the UI cannot tell them
     * apart.
     */
    override fun networkError() {
        callback.onPromoConnectionError()
    }

    override fun incorrectToken() {
        presenter.unauthorized()
    }

    override fun unknownError() {
        callback.onPromoUnknownError()
    }

    override fun invalidRequest() {
        callback.onPromoInvalidRequest()
    }

    override fun connectionError() {
        callback.onPromoConnectionError()
    }

    fun redeemPromoCode(promoCode: String) {
        serverCaller.redeemPromoCode(promoCode, this)
    }
}
