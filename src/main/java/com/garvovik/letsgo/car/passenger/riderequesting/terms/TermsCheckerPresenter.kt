/*
 * Talks to the server about the terms. checkDidAgreeToTerms queries the agreement status and asks
 * the fragment to show the terms view when it is false. agreeToTerms records the agreement.
 */
package com.garvovik.letsgo.car.passenger.riderequesting.terms

import com.garvovik.letsgo.car.passenger.commons.ServerCaller
import com.garvovik.letsgo.car.passenger.commons.makeNetworkCall
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TermsCheckerPresenter(val view: RideRequestingFragment) {

    fun checkDidAgreeToTerms() {
        makeNetworkCall {
            val response = ServerCaller().checkDidAgreeToTerms()
            if (!response.agree) {
                // The terms view is shown on the Main dispatcher because it updates the fragment's
                // UI.
                withContext(Dispatchers.Main) {
                    view.showTermsView()
                }
            }
        }
    }

    fun agreeToTerms() {
        makeNetworkCall {
            ServerCaller().agreeToTerms()
        }
    }
}
