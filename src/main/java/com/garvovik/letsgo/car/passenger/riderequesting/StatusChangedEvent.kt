/*
 * Carries a connection status: ONLINE, OFFLINE or CONNECTING.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

class StatusChangedEvent(val status: Int) {
    companion object {
        const val ONLINE = 0
        const val OFFLINE = 1
        const val CONNECTING = 2
    }
}
