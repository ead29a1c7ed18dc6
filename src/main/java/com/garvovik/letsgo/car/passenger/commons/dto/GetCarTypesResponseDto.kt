/*
 * Response wrapping the list of car types returned by the server.
 */
package com.garvovik.letsgo.car.passenger.commons.dto

import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponse

class GetCarTypesResponseDto(val carTypes: List<CarTypeInListDto>) : BaseResponse()
