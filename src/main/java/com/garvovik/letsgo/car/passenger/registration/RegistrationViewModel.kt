/*
 * Holds the phone entered before verification and signals moves between screens. onPhoneSubmitted
 * stores isNewAccount and phone before firing the verification event, so observers reading them on
 * that event see the new values. onVerified then dispatches the move to registration.
 */
package com.garvovik.letsgo.car.passenger.registration

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.garvovik.letsgo.car.passenger.commons.ServerCaller
import com.garvovik.letsgo.car.passenger.commons.utils.SingleLiveEvent
import com.garvovik.letsgo.car.passenger.commons.utils.dispatch

class RegistrationViewModel(application: Application, val serverCaller: ServerCaller) : AndroidViewModel(application) {
  val navigateToVerification = SingleLiveEvent<Void>()
  val navigateToRegistration = MutableLiveData<Void>()

  var isNewAccount: Boolean? = null
  var phone: String? = null

  var isForPhoneUpdate = false

  fun onPhoneSubmitted(isNewAccount: Boolean, phone: String) {
    this.isNewAccount = isNewAccount
    this.phone = phone
    navigateToVerification.call()
  }

  fun onVerified() {
    dispatch(navigateToRegistration)
  }

}
