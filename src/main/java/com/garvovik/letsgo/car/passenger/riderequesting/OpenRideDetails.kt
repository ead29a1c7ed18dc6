/*
 * Copies a RideDetails into the JSON field names given by SerializedName for an open-ride request.
 * Every value is read once at construction; callCenterToken is the only mutable field and starts
 * as null.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.annotations.SerializedName

class OpenRideDetails(rideDetails: RideDetails) {
    /**
     * Null when the pickup point has no coordinates.
     */
    @SerializedName("pickup_lat")
    val pickupLat: Double? = rideDetails.pickupPoint.pointLatLng?.latitude

    @SerializedName("pickup_lng")
    val pickupLng: Double? = rideDetails.pickupPoint.pointLatLng?.longitude

    @SerializedName("pickup_address")
    val pickupAddress: String? = rideDetails.pickupPoint.pointAddress

    @SerializedName("notes")
    val notes: String? = rideDetails.notes

    @SerializedName("time")
    val time: String? = rideDetails.time

    @SerializedName("car_type_id")
    val carTypeId: Int = rideDetails.carTypeId

    /**
     * Read at construction; it can be null when no token is available yet.
     */
    @SerializedName("fcm_token")
    val fcmToken: String? = FirebaseInstanceId.getInstance().token

    @SerializedName("request_id")
    val requestId: Long = rideDetails.requestId

    @SerializedName("sender_key")
    val senderKey: String? = rideDetails.senderKey

    @SerializedName("cc_token")
    var callCenterToken: String? = null

}
