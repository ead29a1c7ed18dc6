/*
 * Gson base response carrying a numeric status. A missing status field leaves 0, which equals
 * BASIC_SUCCESS.
 */
package com.garvovik.letsgo.car.passenger.basenetwork

import com.google.gson.annotations.SerializedName

open class BaseResponse {
    @SerializedName("status")
    var status: Int = 0

    companion object {
        const val BASIC_SUCCESS = 0
    }
}
