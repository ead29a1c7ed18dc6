/*
 * Cancel reply with no fields beyond those inherited from BaseResponse.
 */
package com.garvovik.letsgo.car.passenger.riderequesting;

import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponse;

public class CancelRideResponse extends BaseResponse {
}
