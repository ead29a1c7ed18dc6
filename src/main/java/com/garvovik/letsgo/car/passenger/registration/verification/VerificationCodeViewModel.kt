/*
 * Drives phone-code verification: it asks the server to send a code, checks a code to log in or
 * continue registration, and checks a code to change the saved phone number. Each public method
 * wraps one ServerCaller request in makeNetworkCall, passing lambdas that toggle loading and put
 * connection_error on showError. Results reach observers only through the LiveData fields, which
 * are set with postValue from inside the call block. Status codes that no when branch matches
 * produce no event at all. A successful verification that returns a token goes on to login, which
 * fills the persistent global state.
 */
package com.garvovik.letsgo.car.passenger.registration.verification

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.GlobalFactory
import com.garvovik.letsgo.car.passenger.commons.ServerCaller
import com.garvovik.letsgo.car.passenger.commons.makeNetworkCall
import com.garvovik.letsgo.car.passenger.commons.utils.SingleLiveEvent
import com.garvovik.letsgo.car.passenger.settings.UpdatePhoneDto

class VerificationCodeViewModel(application: Application, val serverCaller: ServerCaller) :
    AndroidViewModel(application) {
    val verified = MutableLiveData<Boolean>()
    val onPhoneUpdated = MutableLiveData<Boolean>()
    val didLogin = MutableLiveData<Boolean>()
    /**
     * Nullable so that a success can post null to clear an earlier true, while true marks a
     * rejected code.
     */
    val wrongCode = MutableLiveData<Boolean?>()
    val loading = MutableLiveData<Boolean>()
    /**
     * One-shot events: showError carries a string resource id, and submitted carries the phone
     * number the server accepted for a code.
     */
    val showError = SingleLiveEvent<Int>()
    val submitted = SingleLiveEvent<String>()


    fun requestVerificationCode(phoneNumber: String) {
        makeNetworkCall(
            showLoading = { loading.value = true },
            hideLoading = { loading.value = false },
            onError = { showError.value = R.string.connection_error },
            call = {
                val requestDto = RequestCodeForLoggingAndRegisteringController.RequestDto(phoneNumber)
                val responseDto = serverCaller.requestCode(requestDto)
                // 0: success, 2: invalid phone number
                when (responseDto.status) {
                    RequestCodeForLoggingAndRegisteringController.ResponseDto.INVALID_PHONE -> showError.postValue(R.string.invalid_phone)
                    0 -> submitted.postValue(phoneNumber)
                }
            }
        )
    }


    fun verifyCode(phone: String, code: String) {
        makeNetworkCall(
            showLoading = { loading.value = true },
            hideLoading = { loading.value = false },
            onError = { showError.value = R.string.connection_error },
            call = {
                val requestDto = VerificationForLoggingAndRegistrationController.RequestDto(phone, code)
                val responseDto = serverCaller.verifyCode(requestDto)
                // 0: success, 3: wrong code
                when (responseDto.status) {
                    0 -> {
                        val token = responseDto.token
                        // A success without a token leads to no login; verified is posted instead,
                        // after wrongCode is cleared.
                        if (token == null) {
                            wrongCode.postValue(null)
                            verified.postValue(true)
                        } else {
                            login(token)
                        }
                    }

                    VerificationForLoggingAndRegistrationController.ResponseDto.WRONG_CODE -> wrongCode.postValue(true)
                }
            }
        )
    }


    fun updatePhone(phone: String, code: String) {
        makeNetworkCall(
            showLoading = { loading.value = true },
            hideLoading = { loading.value = false },
            onError = { showError.value = R.string.connection_error },
            call = {
                val responseDto = serverCaller.updatePhone(UpdatePhoneDto.RequestDto(phone, code))
                // 0: success, 3: wrong code
                when (responseDto.status) {
                    0 -> {
                        wrongCode.postValue(null)
                        onPhoneUpdated.postValue(true)
                    }

                    // Same meaning as WRONG_CODE in verifyCode, written here as the bare number.
                    3 -> wrongCode.postValue(true)
                }
            }
        )
    }

    /**
     * Stores the token before calling serverCaller.login(). If that call throws, the token stays
     * saved, while isLoggedIn and didLogin are left unset. The saved user name is the e-mail from
     * the returned passenger data.
     */
    private suspend fun login(token: String) {
        val persistentGlobalState = GlobalFactory.getPersistentGlobalState()
        persistentGlobalState.setToken(token)
        val response = serverCaller.login()
        persistentGlobalState.savedUserName = response.receivedPassengerData.email
        persistentGlobalState.passengerData = response.receivedPassengerData
        persistentGlobalState.isLoggedIn = true
        didLogin.postValue(true)
    }
}
