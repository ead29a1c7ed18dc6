/*
 * Checks registration input, hands it to the interactor, and passes server outcomes on to the
 * view. setInteractor must run before register, because register reads the interactor with !! and
 * throws if it is unset. The messages are read from string resources once, when the presenter is
 * built.
 */
package com.garvovik.letsgo.car.passenger.registration

import android.content.Context
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.basenetwork.NetworkPresenter
import java.util.UUID

class RegistrationPresenter(
        private val view: RegistrationView,
        private val context: Context
) {

  val networkPresenter: NetworkPresenter = NetworkPresenter(view)

  private var interactor: RegistrationInteractor? = null

  internal val invalidPhoneMessage = context.getString(R.string.invalid_phone)
  internal val invalidEmailMessage = context.getString(R.string.invalid_email)
  internal val emptyFieldsMessage = context.getString(R.string.empty_fields)
  val passwordsDontMatchMessage = context.getString(R.string.passwords_dont_match)

  fun setInteractor(interactor: RegistrationInteractor) {
    this.interactor = interactor
  }

  /**
   * For input " 555 ", both email and phone become "555". A null or empty name, empty trimmed
   * input or null isMale stops here with the empty-fields message.
   */
  fun register(passenger: PassengerData, phoneInput: String, versionCode: Int) {
    // Sign-in goes by phone and code; each account gets its own random password.
    passenger.password = UUID.randomUUID().toString()
    // The phone number is also used as the account e-mail
    passenger.email = phoneInput.trim()
    val email = passenger.email
    val phone = phoneInput.trim()

    if (passenger.name == null
            || passenger.name.isEmpty()
            || email == null
            || phone.isEmpty()
            || passenger.email.isEmpty()
            || passenger.isMale == null) {
      view.invalidData(emptyFieldsMessage)
      return
    }
    // Lower-cases the value and strips leading and trailing characters up to space, control
    // characters included.
    passenger.email = passenger.email.toLowerCase().trim { it <= ' ' }
    passenger.phone = phone

    interactor!!.register(passenger, versionCode)
  }

  fun registeredSuccessfully() {
    view.registeredSuccessfully()
  }

  fun emailExists() {
    view.emailExists()
  }

  fun phoneExists() {
    view.phoneExists()
  }

  fun unauthenticated() {
    view.unauthenticated()
  }

  fun outDatedVersion() {
    view.outDatedVersion()
  }
}
