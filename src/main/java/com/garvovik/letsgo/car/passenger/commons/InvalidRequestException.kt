/*
 * Exception type for invalid requests, whose message defaults to empty.
 */
package com.garvovik.letsgo.car.passenger.commons

class InvalidRequestException(msg: String = ""): Exception(msg)
