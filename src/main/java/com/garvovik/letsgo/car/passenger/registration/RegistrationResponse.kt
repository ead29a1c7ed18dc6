/*
 * Server reply to registration; Gson maps its JSON field access_token into token.
 */
package com.garvovik.letsgo.car.passenger.registration

import com.google.gson.annotations.SerializedName
import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponse

class RegistrationResponse(@field:SerializedName("access_token")
                           var token: String) : BaseResponse()
