/*
 * Paging request and response shapes for notification history. Each entry's createdOn is the
 * epoch-millisecond time that NotificationsAdapter turns into relative text.
 */
package com.garvovik.letsgo.car.passenger.notifications

import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponse

object NotificationsDto {
    class RequestDto(
            val pageNo: Int?,
            val pageSize: Int?
    )

    class ResponseDto(
            val notifications: List<NotificationDto>
    ): BaseResponse()


    class NotificationDto(
            val id: Long,
            val title: String,
            val body: String,
            val createdOn: Long
    )
}
