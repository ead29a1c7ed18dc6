/*
 * Response saying whether the user agreed; JSON key "agree" maps to agree.
 */
package com.garvovik.letsgo.car.passenger.commons.dto

import com.google.gson.annotations.SerializedName
import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponse

data class CheckTermsResponse(@SerializedName("agree") val agree: Boolean) : BaseResponse()
