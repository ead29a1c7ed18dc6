/*
 * Reply type of ServerAPI.updateFCMToken, adding no fields to BaseResponse.
 */
package com.garvovik.letsgo.car.passenger.commons;

import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponse;

public class UpdateFCMTokenResponse extends BaseResponse {
}
