/*
 * Callbacks the registration presenter invokes to report validation failures and server outcomes
 * to the screen.
 */
package com.garvovik.letsgo.car.passenger.registration

import com.garvovik.letsgo.car.passenger.basenetwork.BaseNetworkView

interface RegistrationView : BaseNetworkView {
    fun registeredSuccessfully()
    fun emailExists()
    fun phoneExists()
    fun invalidData(message: String)
    fun unauthenticated()
    fun outDatedVersion()
}
