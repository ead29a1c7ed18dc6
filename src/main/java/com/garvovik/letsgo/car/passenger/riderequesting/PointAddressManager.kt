/*
 * Turns map coordinates into address text and asks the user to supply an address when a ride's
 * pickup or destination has an unusable one. getAddress sends the point to ServerCaller's geocode
 * call and hands the resulting address to the callback on the main thread. inquireAboutAddress
 * reads both points from the interactor, checks pickup before destination, and shows at most one
 * dialog per call. The dialog writes its answer straight into that SelectedPoint and reports it
 * through the matching callbacks.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.ServerCaller
import com.garvovik.letsgo.car.passenger.commons.makeNetworkCall
import com.garvovik.letsgo.car.passenger.riderequesting.RideDetails.SelectedPoint
import com.garvovik.letsgo.car.passenger.riderequesting.search.Geocode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Should be used for inquiring about point addresses.
 *
 */
class PointAddressManager(val fragment: Fragment, val rideRequestingInteractor: RideRequestingInteractor) {


    private var numIgnored = 0

    private var ignorePlaceAddress = false

    /**
     * Gets the address of the given latlng.
     */
    fun getAddress(point: LatLng?, onIdle: Boolean = false, onAddressUpdated: (String) -> Unit) {
        if (point != null) {
            // On failure, onError passes the localized no_address string instead, so the callback
            // gets some text whether or not the request succeeds.
            makeNetworkCall(
                onError = {
                    onAddressUpdated(fragment.getString(R.string.no_address))
                },

                call = {
                    val geocodeResponse = ServerCaller().geocode(
                        Geocode.RequestDto(point.latitude, point.longitude, onIdle)
                    )
                    withContext(Dispatchers.Main) {
                        onAddressUpdated(geocodeResponse.address)
                    }
                })

            return
        }
    }

    /**
     * An address counts as invalid if it is the NO_ADDRESS marker or contains "Unnamed Road"
     * anywhere, so "Unnamed Road, Sector 4" also triggers the dialog.
     */
    private fun addressIsInvalid(pointAddress: String) =
        pointAddress == SelectedPoint.NO_ADDRESS || pointAddress.contains("Unnamed Road")


    /**
     * Inquire the user about the addresses.
     */
    fun inquireAboutAddress(
        onPickupAddressAdded: (String) -> Unit,
        onPickupAddressNotAdded: () -> Unit,
        onDestAddressAdded: (String) -> Unit,
        onDestAddressNotAdded: () -> Unit
    ) {
        val pickup = rideRequestingInteractor.getPickup()
        val dest = rideRequestingInteractor.getDest()

        ignoreAddress()

        // Both points must already be set, since the !! operators throw otherwise; returning here
        // means the destination is not checked until a later call.
        if (addressIsInvalid(pickup!!.pointAddress)) {
            val pointDescription = fragment.getString(R.string.pickup_point)
            askAboutAddress(
                pickup,
                pointDescription,
                onAddressAdded = onPickupAddressAdded,
                onAddressNotAdded = onPickupAddressNotAdded
            )
            return
        }

        // Reached only when the pickup address passed the check.
        if (addressIsInvalid(dest!!.pointAddress)) {
            val pointDescription = fragment.getString(R.string.destination_point)
            askAboutAddress(
                dest,
                pointDescription,
                onAddressAdded = onDestAddressAdded,
                onAddressNotAdded = onDestAddressNotAdded
            )
            return
        }
    }

    private fun askAboutAddress(
        point: SelectedPoint,
        pointDescription: String,
        onAddressAdded: (String) -> Unit,
        onAddressNotAdded: () -> Unit
    ) {
        // A detached fragment has no context, so no dialog appears and none of the callbacks fire.
        val context = fragment.context ?: return
        val builder = AlertDialog.Builder(context)
        val inflater = fragment.activity?.layoutInflater
        builder.setMessage(fragment.getString(R.string.invalid_address_dialog, pointDescription, point.pointAddress))
        // With no activity inflater the dialog is skipped as well, again without any callback.
        inflater?.inflate(R.layout.update_dialog, null)?.let { dialogView ->
            (dialogView.findViewById(R.id.dialog_input) as EditText).apply {
                hint = "e.g. Nouakchott International Airport"
                isSingleLine = false
            }
            builder.setView(dialogView)
            // The typed text is stored as entered, so an empty input becomes the point's address.
            builder.setPositiveButton(fragment.getString(R.string.add_address)) { _, _ ->
                val address = (dialogView.findViewById(R.id.dialog_input) as EditText).text.toString()
                point.pointAddress = address
                onAddressAdded(address)
            }
            // Choosing to proceed stores ACCEPTABLE_NO_ADDRESS and still reports through
            // onAddressAdded, so the caller treats this as an added address.
            builder.setNegativeButton(fragment.getString(R.string.proceed_anyway)) { _, _ ->
                val address = SelectedPoint.ACCEPTABLE_NO_ADDRESS
                point.pointAddress = address
                onAddressAdded(address)
            }
            // Dismissing the dialog by back or outside tap leaves pointAddress unchanged and
            // reports that nothing was added.
            builder.setOnCancelListener {
                onAddressNotAdded()
            }
            builder.show()
        }
    }


    fun ignoreAddress() {
        ignorePlaceAddress = true
    }

    fun pointsAddressesAreValid(): Boolean {
        return true
    }

    /**
     * Retrofit GET on the relative path "json", sending the coordinates and key as the latlng and
     * key query parameters.
     */
    private interface RestService {
        @GET("json")
        fun fetchAddress(@Query("latlng") location: String,
                         @Query("key") key: String) : Call<AddressResponse>
    }

    private inner class AddressResponse {
        @SerializedName("results")
        private var results: ArrayList<GeocodeAddress>? = null

        /**
         * Yields the first result's formatted address, null when results are missing or empty, and
         * "" when that first result has no formatted_address.
         */
        fun getAddress() : String? {
            results?.let { if (it.size > 0) return it[0].getFormattedAddress() }
            return null
        }

        inner class GeocodeAddress() {
            @SerializedName("formatted_address")
            private var formattedAddress: String? = null

            fun getFormattedAddress() = formattedAddress ?: ""
        }
    }

}
