/*
 * A singleton function that builds a new NetworkReceiver on every invocation.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

object NetworkReceiverFactory : () -> NetworkReceiver {
    override fun invoke() = NetworkReceiver()
}
