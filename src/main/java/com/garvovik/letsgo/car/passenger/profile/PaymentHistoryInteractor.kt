/*
 * Fetches the payment history for PaymentHistoryActivity and routes the result back: success goes
 * to onDataLoaded, and each of the six error callbacks goes to onFailure.
 */
package com.garvovik.letsgo.car.passenger.profile

import com.garvovik.letsgo.car.passenger.basenetwork.NetworkInteractor
import com.garvovik.letsgo.car.passenger.commons.ServerCaller

class PaymentHistoryInteractor(val activity: PaymentHistoryActivity,
                               val serverCaller: ServerCaller) : NetworkInteractor {
    override fun incorrectToken() {
        activity.onFailure()

    }

    override fun networkError() {
        activity.onFailure()

    }

    fun onViewLoaded() {
        // Passes itself as the NetworkInteractor to report back to.
        serverCaller.getPaymentHistory(0, this)
    }

    override fun invalidRequest() {
        activity.onFailure()
    }

    override fun unknownError() {
        activity.onFailure()
    }

    override fun connectionError() {
        activity.onFailure()
    }

    /**
     * Unlike the activity's own unauthorized, this only shows a toast and does not log out.
     */
    override fun unauthorized() {
        activity.onFailure()
    }

    fun onPaymentHistoryRetrieved(paymentsList: ArrayList<PaymentHistoryDto>) {
        activity.onDataLoaded(paymentsList)
    }
}
