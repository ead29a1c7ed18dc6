/*
 * Signals an unrecognized error; the message may be omitted when throwing.
 */
package com.garvovik.letsgo.car.passenger.commons

class UnknownErrorException(msg: String = "") : Exception(msg)
