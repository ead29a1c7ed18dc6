/*
 * Response carrying the cancellation fee amount, extending BaseResponse.
 */
package com.garvovik.letsgo.car.passenger.commons.dto

import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponse

class CancellationFeesResponse(val fees: Double) : BaseResponse()
