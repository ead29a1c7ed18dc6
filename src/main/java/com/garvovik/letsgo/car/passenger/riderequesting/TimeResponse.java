/*
 * Reply carrying a time value as the raw string Gson reads from the "time" key.
 */
package com.garvovik.letsgo.car.passenger.riderequesting;

import com.google.gson.annotations.SerializedName;
import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponse;

public class TimeResponse extends BaseResponse {

    @SerializedName("time")
    String time;

    public String getTime() {
        return time;
    }

}
