/*
 * Destination-update reply with only the fields inherited from BaseResponse.
 */
package com.garvovik.letsgo.car.passenger.riderequesting;

import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponse;

public class UpdateDestinationResponse extends BaseResponse {
}
