/*
 * Relays passenger registration between the presenter and the server caller. register keeps the
 * passenger and version, then calls the server, which answers through registeredSuccessfully,
 * emailExists or phoneExists. On success the token and login state go into the global persistent
 * state before the presenter is told.
 */
package com.garvovik.letsgo.car.passenger.registration

import com.garvovik.letsgo.car.passenger.basenetwork.NetworkInteractor
import com.garvovik.letsgo.car.passenger.basenetwork.NetworkInteractorImp
import com.garvovik.letsgo.car.passenger.commons.GlobalFactory
import com.garvovik.letsgo.car.passenger.commons.ServerCaller
import com.garvovik.letsgo.car.passenger.login.ReceivedPassengerData

class RegistrationInteractor(
  private val presenter: RegistrationPresenter
) {

  private val serverCaller: ServerCaller = GlobalFactory.getServerCaller()
  val networkInteractor: NetworkInteractor = NetworkInteractorImp(presenter.networkPresenter)

  var versionCode: Int = 1
  /**
   * register must set this before the server answers, since gotTokens reads it after the success
   * callback.
   */
  internal lateinit var passengerData: PassengerData

  fun register(passenger: PassengerData, versionCode: Int) {
    passengerData = passenger
    this.versionCode = versionCode
    serverCaller.registerPassenger(passenger, versionCode, this)
  }

  fun registeredSuccessfully(token: String) {

    GlobalFactory.getPersistentGlobalState().setToken(token)
    gotTokens()
  }

  fun emailExists() {
    presenter.emailExists()
  }

  fun phoneExists() {
    presenter.phoneExists()
  }

  private fun gotTokens() {
    with(GlobalFactory.getPersistentGlobalState()) {
      isLoggedIn = true
      with(this@RegistrationInteractor.passengerData) {
        passengerData = ReceivedPassengerData(name, email, optionalEmail, phone, isMale, true)
      }
      // The saved user name is the account e-mail, which the presenter has set to the trimmed
      // phone number.
      savedUserName = this@RegistrationInteractor.passengerData.email
    }
    presenter.registeredSuccessfully()
  }
}
