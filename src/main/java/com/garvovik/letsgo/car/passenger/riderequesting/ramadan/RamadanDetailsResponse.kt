/*
 * Server reply with a Ramadan flag, the current time, and an optional maghrib offset and
 * timetable.
 */
package com.garvovik.letsgo.car.passenger.riderequesting.ramadan

import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponse

class RamadanDetailsResponse(
        val isRamadan: Boolean,
        val currentTime: Long,
        val timeToMaghrib: Long?,
        val imsakeya: Imsakeya?) : BaseResponse()
