/*
 * Holds a login reply: the base response fields plus the passenger profile that Gson reads from
 * the "passenger_data" key.
 */
package com.garvovik.letsgo.car.passenger.login;

import com.google.gson.annotations.SerializedName;
import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponse;

public class LoginResponse extends BaseResponse {

    @SerializedName("passenger_data")
    public ReceivedPassengerData receivedPassengerData;

    public ReceivedPassengerData getReceivedPassengerData() {
        return receivedPassengerData;
    }
}
