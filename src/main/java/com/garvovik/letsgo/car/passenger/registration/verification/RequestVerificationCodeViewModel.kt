/*
 * Checks a phone number, sends it through ServerCaller and reports the outcome as LiveData events
 * for a screen to observe. Blank input raises an error at once with no network call. Otherwise
 * makeNetworkCall gets handlers that set loading and report connection errors. The response status
 * and account flag then pick one event to post.
 */
package com.garvovik.letsgo.car.passenger.registration.verification

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.ServerCaller
import com.garvovik.letsgo.car.passenger.commons.makeNetworkCall
import com.garvovik.letsgo.car.passenger.commons.utils.SingleLiveEvent
import com.garvovik.letsgo.car.passenger.login.unified.SubmitPhoneController

class RequestVerificationCodeViewModel(application: Application,
                                       val serverCaller: ServerCaller) :
    AndroidViewModel(application) {
    val loading = MutableLiveData<Boolean>()
    /**
     * Carries string resource ids rather than message text.
     */
    val showError = SingleLiveEvent<Int>()
    val verifiedHasAccount = SingleLiveEvent<Boolean>()
    val verifiedNewAccount = SingleLiveEvent<Boolean>()
    var enteredPhoneNumber: String? = null

    fun onPhoneNumberEntered(phoneNumber: String) {
        if (phoneNumber.isBlank()) {
            showError.value = R.string.invalid_phone
            return
        }
        // Stored before the request, so it stays set even when the call fails.
        enteredPhoneNumber = phoneNumber;

        makeNetworkCall(showLoading = { loading.value = true },
            hideLoading = { loading.value = false },
            onError = { showError.value = R.string.connection_error }) {
            val response = serverCaller.submitPhone(SubmitPhoneController.RequestDto(phoneNumber))
            // Status 2 means the phone number was rejected, 0 means success
            when {
                // Checked before the generic non-zero branch, so this status gets its own message.
                response.status == SubmitPhoneController.ResponseDto.INVALID_PHONE -> {
                    showError.postValue(R.string.invalid_phone)
                }
                response.status != 0 -> {
                    showError.postValue(R.string.unknown_error)
                }
                // Compared to true, so a null or false flag both lead to the new-account event.
                response.hasAccount == true -> {
                    verifiedHasAccount.postValue(true)
                }
                else -> {
                    verifiedNewAccount.postValue(true)
                }
            }
        }
    }
}
