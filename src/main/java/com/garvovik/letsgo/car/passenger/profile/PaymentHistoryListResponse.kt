/*
 * Gson-mapped reply wrapping the payment entries under payment_list, extending BaseResponse.
 */
package com.garvovik.letsgo.car.passenger.profile

import com.google.gson.annotations.SerializedName
import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponse

data class PaymentHistoryListResponse(
        @SerializedName("payment_list")
        val paymentsList: ArrayList<PaymentHistoryDto>) : BaseResponse()
