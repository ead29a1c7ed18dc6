/*
 * Groups the response that carries the list of favorite points.
 */
package com.garvovik.letsgo.car.passenger.commons.dto

import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponse

object GetFavoritePoints {
    class ResponseDto(val list: List<FavoritePointDto>) : BaseResponse()
}
