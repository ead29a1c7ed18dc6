/*
 * Keeps the passenger app's session, ride and route state in one private SharedPreferences store,
 * with each value under a fixed key. Primitives are stored directly, while objects and lists are
 * written as Gson JSON and decoded on read, and a default or empty value comes back when a key is
 * absent. All writes go through one shared editor and are committed with apply. A temporary
 * passenger can be switched in: its data and token replace the access token while the earlier
 * token is kept aside. Until it is cleared, favorites and previous points go to keys suffixed with
 * that passenger's phone.
 */
package com.garvovik.letsgo.car.passenger.commons

import android.content.Context
import android.content.SharedPreferences
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.garvovik.letsgo.car.passenger.commons.dto.CarTypeInListDto
import com.garvovik.letsgo.car.passenger.login.ReceivedPassengerData
import com.garvovik.letsgo.car.passenger.riderequesting.DriverDto
import com.garvovik.letsgo.car.passenger.riderequesting.RideDetails
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingPresenter.UISTATES
import com.garvovik.letsgo.car.passenger.riderequesting.ramadan.Imsakeya
import com.garvovik.letsgo.car.passenger.riderequesting.ramadan.ImsakeyaEntry

/**
 * The preferences and editor live in the companion object, so every instance reassigns the same
 * static fields and all instances read and write one store.
 */
class PersistentGlobalStateImplementation: PersistentGlobalState {
    companion object {
        /**
         * Assigned by the instance init block, never in the companion itself; reading it before
         * any instance exists would throw UninitializedPropertyAccessException.
         */
        private lateinit var sharedPreferences: SharedPreferences

        /**
         * A single editor is reused by every setter; each put is followed by apply, so changes
         * reach the store asynchronously but are visible to reads at once.
         */
        private lateinit var editor: SharedPreferences.Editor

        private const val PREFS_NAME = "CarPassengerSharedPreferences"
        // Creating an instance sets up the shared preferences and editor
        init {
            // Because this runs while the companion loads, PassengerApp.context must already be
            // set the first time the class is touched, or loading fails with the exception from
            // the init block.
            PersistentGlobalStateImplementation()
        }

        private const val ACCESS_TOKEN = "ACCESS_TOKEN"
        private const val REFRESH_TOKEN = "REFRESH_TOKEN"
        private const val FCM_TOKEN = "FCM_TOKEN"
        private const val ROUTE_DISTANCE = "ROUTE_DISTANCE"
        private const val ROUTE_DURATION = "ROUTE_DURATION"
        private const val DISCOUNT = "DISCOUNT"
        /**
         * The stored key text is ROUTE_TIME, not the constant's name, so changing this string
         * would orphan request times already saved.
         */
        private const val REQUEST_TIME = "ROUTE_TIME"
        private const val RR_PRESENTER_UI_STATE = "RR_PRESENTER_UI_STATE"
        private const val CURRENT_RIDE = "CURRENT_RIDE"
        private const val CACHED_CAR_TYPES = "cachedCarTypes"
        private const val DRIVER_DATA = "DRIVER_DATA"
        private const val ROUTE_POINTS = "ROUTE_POINTS"
        private const val FAVORITE_POINTS = "FAVORITE_POINTS"
        /**
         * Used as a prefix: the temporary passenger's phone is appended, so phone 555 gives the
         * key TEMP_FAVORITE_POINTS555, and each temporary passenger gets separate lists.
         */
        private const val TMP_FAVORITE_POINTS = "TEMP_FAVORITE_POINTS"
        private const val PREVIOUS_POINTS = "PREVIOUS_POINTS"
        private const val TMP_PREVIOUS_POINTS = "TEMP_PREVIOUS_POINTS"
        private const val LOGIN_STATE = "LOGIN_STATE"
        private const val PASSENGER_DATA = "PASSENGER_DATA"
        private const val LAST_MAGHRIB_SET = "LAST_MAGHRIB_SET"
        private const val IS_RAMADAN = "IS_RAMADAN"
        private const val BASE_URL = "BASE_URL"
        private const val SAVED_USER_NAME = "SAVED_USER_NAME"
        private const val IS_CALL_CENTER = "IS_CALL_CENTER"
        private const val SHOW_CAR_SELECTION = "SHOW_CAR_SELECTION"
        private const val IMSAKEYA = "IMSAKEYA"
        private const val TEMP_PASSENGER_DATA = "TEMP_PASSENGER_DATA"
        private const val ORIGINAL_ACCESS_TOKEN = "ORIGINAL_ACCESS_TOKEN"

    }

    init {
        // An application context is required to open the store; without it construction throws
        // instead of leaving the lateinit fields unset.
        val context = PassengerApp.context ?: throw Exception("No App Context")
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        editor = sharedPreferences.edit()
    }

    /**
     * Returns false when the key has never been written, so the nullable type never yields null
     * here.
     */
    override fun isLoggedIn(): Boolean? = sharedPreferences.getBoolean(LOGIN_STATE, false)

    override fun setLoggedIn(value: Boolean?) {
        // A null argument throws a NullPointerException through the non-null assertion before
        // anything is written.
        editor.putBoolean(LOGIN_STATE, value!!).apply()
    }

    /**
     * An absent key yields PersistentGlobalState.NO_TOKEN, which callers can compare against to
     * detect that no login has happened.
     */
    override fun getAccessToken(): String = sharedPreferences.getString(ACCESS_TOKEN, PersistentGlobalState.NO_TOKEN).toString()

    private fun setAccessToken(value: String) {
        editor.putString(ACCESS_TOKEN, value).apply()
    }

    /**
     * Writing the original token as well means a later clearTempPassenger restores this login
     * token rather than an older one.
     */
    override fun setToken(token: String) {
        setAccessToken(token)
        setOriginalAccessToken(token)
    }

    override fun setBaseUrl(value: String) {
        editor.putString(BASE_URL, value).apply()
    }

    override fun getBaseUrl(): String = sharedPreferences.getString(BASE_URL, "https://api.example:4567").toString()

    override fun getSavedUserName(): String = sharedPreferences.getString(SAVED_USER_NAME, "").toString()

    override fun setSavedUserName(value: String) {
        editor.putString(SAVED_USER_NAME, value).apply()
    }

    override fun getRefreshToken(): String = sharedPreferences.getString(REFRESH_TOKEN, PersistentGlobalState.NO_TOKEN).toString()

    override fun setRefreshToken(value: String) {
        editor.putString(REFRESH_TOKEN, value).apply()
    }

    override fun getFcmToken(): String = sharedPreferences.getString(FCM_TOKEN, PersistentGlobalState.NO_TOKEN).toString()

    override fun setFcmToken(value: String) {
        editor.putString(FCM_TOKEN, value).apply()
    }

    /**
     * Stored as text and parsed with toFloat; an absent key reads as the default "0", giving 0f.
     */
    override fun getRouteDistance() = sharedPreferences.getString(ROUTE_DISTANCE, "0")?.toFloat()

    override fun setRouteDistance(value: Float?) {
        // A null value is written as the text "null", because Kotlin's toString on a null
        // reference returns that string.
        editor.putString(ROUTE_DISTANCE, value.toString()).apply()
    }

    override fun getRouteDuration() = sharedPreferences.getString(ROUTE_DURATION, "0")?.toDoubleOrNull()

    override fun setRouteDuration(value: Double?) {
        editor.putString(ROUTE_DURATION, value.toString()).apply()
    }

    override fun getDiscount() = sharedPreferences.getInt(DISCOUNT, 0)

    override fun setDiscount(value: Int) {
        editor.putInt(DISCOUNT, value).apply()
    }

    override fun getRequestTime(): String = sharedPreferences.getString(REQUEST_TIME, "").toString()

    override fun setRequestTime(value: String) {
        editor.putString(REQUEST_TIME, value).apply()
    }

    /**
     * valueOf throws IllegalArgumentException if the stored name matches no UISTATES constant, so
     * renaming a constant breaks state saved under the old name.
     */
    override fun getRideRequestingPresenterUIState() =
        UISTATES.valueOf(sharedPreferences.getString(RR_PRESENTER_UI_STATE, UISTATES.SET_PICKUP_POINT.name).toString())

    override fun setRideRequestingPresenterUIState(value: UISTATES) {
        editor.putString(RR_PRESENTER_UI_STATE, value.name).apply()
    }

    override fun getShowCarSelector(): Boolean = sharedPreferences.getBoolean(SHOW_CAR_SELECTION, true)

    override fun setShowCarSelector(value: Boolean) {
        editor.putBoolean(SHOW_CAR_SELECTION, value).apply()
    }

    /**
     * Gson writes null as the JSON text null and reads it back as null, so a ride saved as null
     * comes back as null.
     */
    override fun getCurrentRide(): RideDetails? = sharedPreferences.getString(CURRENT_RIDE, null)
        ?.run { Gson().fromJson(this, RideDetails::class.java) }

    override fun setCurrentRide(value: RideDetails?) {
        // Compared with a newly built RideDetails using equals; when equal, the stored route
        // points, distance and duration are reset before the ride is saved. A null ride does not
        // match, so it leaves the route data in place.
        if (value == RideDetails())
        {
            setRoutePoints(arrayListOf())
            setRouteDistance(0f)
            setRouteDuration(0.0)
        }
        editor.putString(CURRENT_RIDE, Gson().toJson(value)).apply()
    }

    override fun getDriverData(): DriverDto? = sharedPreferences.getString(DRIVER_DATA, null)
        ?.run { Gson().fromJson(this, DriverDto::class.java) }

    override fun setDriverData(value: DriverDto?) {
        editor.putString(DRIVER_DATA, Gson().toJson(value)).apply()
    }

    /**
     * An absent key gives a new empty list; the anonymous TypeToken carries the generic element
     * type, which Gson needs to build LatLng items.
     */
    override fun getRoutePoints(): ArrayList<LatLng> {
        val string = sharedPreferences.getString(ROUTE_POINTS, null)
        return if (string == null) {
            arrayListOf()
        } else {
            Gson().fromJson<ArrayList<LatLng>>(string, object :
                TypeToken<ArrayList<LatLng>>() {}.type)
        }
    }

    override fun setRoutePoints(value: ArrayList<LatLng>) {
        editor.putString(ROUTE_POINTS, Gson().toJson(value)).apply()
    }

    // While a temporary passenger with a phone is set, points are kept under that passenger's own keys
    override fun getFavorites(): ArrayList<RideDetails.SelectedPoint> = if(getTempPassengerData()?.phone == null)
        getUserFavorites() else getTempFavorites()


    /**
     * Uses the same phone check as getFavorites so reads and writes hit the same key; each call
     * decodes the temporary passenger's JSON again.
     */
    override fun setFavorites(value: ArrayList<RideDetails.SelectedPoint>) {
        if(getTempPassengerData()?.phone == null)
            setUserFavorites(value) else setTempFavorites(value)
    }

    override fun getPreviousPoints(): ArrayList<RideDetails.SelectedPoint> = if(getTempPassengerData()?.phone == null)
        getUserPreviousPoints() else getTempPreviousPoints()

    override fun setPreviousPoints(value: ArrayList<RideDetails.SelectedPoint>) {
        if(getTempPassengerData()?.phone == null)
            setUserPreviousPoints(value) else setTempPreviousPoints(value)
    }

    /**
     * Holds the logged-in passenger's own favorites, which stay untouched while a temporary
     * passenger is active.
     */
    private fun getUserFavorites(): ArrayList<RideDetails.SelectedPoint> {
        val string = sharedPreferences.getString(FAVORITE_POINTS, null)
        return if (string == null) {
            arrayListOf()
        } else {
            Gson().fromJson<ArrayList<RideDetails.SelectedPoint>>(string, object :
                TypeToken<ArrayList<RideDetails.SelectedPoint>>() {}.type)
        }
    }

    private fun setUserFavorites(value: ArrayList<RideDetails.SelectedPoint>) {
      editor.putString(FAVORITE_POINTS, Gson().toJson(value)).apply()
    }

    private fun getUserPreviousPoints(): ArrayList<RideDetails.SelectedPoint> {
        val string = sharedPreferences.getString(PREVIOUS_POINTS, null)
        return if (string == null) {
            arrayListOf()
        } else {
            Gson().fromJson<ArrayList<RideDetails.SelectedPoint>>(string, object :
                TypeToken<ArrayList<RideDetails.SelectedPoint>>() {}.type)
        }
    }

    private fun setUserPreviousPoints(value: ArrayList<RideDetails.SelectedPoint>) {
        editor.putString(PREVIOUS_POINTS, Gson().toJson(value)).apply()
    }

    private fun getTempFavorites(): ArrayList<RideDetails.SelectedPoint> {
        // Falls back to the regular favorites key when no temporary phone is present, so the
        // method still works if called without a temporary passenger.
        val key = getTempPassengerData()?.phone?.let { TMP_FAVORITE_POINTS + it } ?: FAVORITE_POINTS
        val string = sharedPreferences.getString(key, null)
        return if (string == null) {
            arrayListOf()
        } else {
            Gson().fromJson<ArrayList<RideDetails.SelectedPoint>>(string, object :
                TypeToken<ArrayList<RideDetails.SelectedPoint>>() {}.type)
        }
    }

    private fun setTempFavorites(value: ArrayList<RideDetails.SelectedPoint>) {
        val key = getTempPassengerData()?.phone?.let { TMP_FAVORITE_POINTS + it } ?: FAVORITE_POINTS
        val stringValue = Gson().toJson(value)
        editor.putString(key, stringValue).apply()
    }

    private fun getTempPreviousPoints(): ArrayList<RideDetails.SelectedPoint> {
        // Same key scheme as the temporary favorites, with TEMP_PREVIOUS_POINTS as the prefix and
        // PREVIOUS_POINTS as the fallback.
        val key = getTempPassengerData()?.phone?.let { TMP_PREVIOUS_POINTS + it } ?: PREVIOUS_POINTS
        val string = sharedPreferences.getString(key, null)
        return if (string == null) {
            arrayListOf()
        } else {
            Gson().fromJson<ArrayList<RideDetails.SelectedPoint>>(string, object :
                TypeToken<ArrayList<RideDetails.SelectedPoint>>() {}.type)
        }
    }

    private fun setTempPreviousPoints(value: ArrayList<RideDetails.SelectedPoint>) {
        val key = getTempPassengerData()?.phone?.let { TMP_PREVIOUS_POINTS + it } ?: PREVIOUS_POINTS
        editor.putString(key, Gson().toJson(value)).apply()
    }

    override fun getPassengerData(): ReceivedPassengerData? = sharedPreferences.getString(PASSENGER_DATA, null)
        ?.run { Gson().fromJson<ReceivedPassengerData>(this, ReceivedPassengerData::class.java) }

    override fun setPassengerData(value: ReceivedPassengerData?) {
        editor.putString(PASSENGER_DATA, Gson().toJson(value)).apply()
    }

    override fun getLastMaghribSet(): ImsakeyaEntry? = sharedPreferences.getString(LAST_MAGHRIB_SET, null)
        ?.run { Gson().fromJson(this, ImsakeyaEntry::class.java) }

    override fun setLastMaghribSet(value: ImsakeyaEntry?) {
        editor.putString(LAST_MAGHRIB_SET, Gson().toJson(value)).apply()
    }

    override fun isRamadan(): Boolean? = sharedPreferences.getBoolean(IS_RAMADAN, false)

    override fun setRamadan(value: Boolean?) {
        editor.putBoolean(IS_RAMADAN, value ?: false).apply()
    }

    /**
     * An absent key yields a newly constructed Imsakeya, so callers never receive null.
     */
    override fun getImsakeya(): Imsakeya = sharedPreferences.getString(IMSAKEYA, null)
        ?.run { Gson().fromJson(this, Imsakeya::class.java) } ?: Imsakeya()

    override fun setImsakeya(value: Imsakeya) {
        editor.putString(IMSAKEYA, Gson().toJson(value)).apply()
    }

    override fun isCallCenter(): Boolean = sharedPreferences.getBoolean(IS_CALL_CENTER, false)

    override fun setCallCenter(value: Boolean) {
        editor.putBoolean(IS_CALL_CENTER, value).apply()
    }

    /**
     * Order matters: the current token is saved before it is overwritten. With access token A and
     * temporary token T, the original becomes A and the access token T; a second call before
     * clearing would save T as the original.
     */
    override fun setTempPassenger(data: ReceivedPassengerData, tempToken: String) {
        setTempPassengerData(data)
        setOriginalAccessToken(getAccessToken())
        setAccessToken(tempToken)
    }

    override fun clearTempPassenger() {
        setTempPassengerData(null)
        // The access token is restored only if an original was stored. The original key is left in
        // place, so it still holds the restored value afterwards.
        getOriginalAccessToken()?.let(this::setAccessToken)
    }

    override fun getTempPassengerData(): ReceivedPassengerData? = sharedPreferences.getString(TEMP_PASSENGER_DATA, null)
        ?.run { Gson().fromJson(this, ReceivedPassengerData::class.java) }

    private fun setTempPassengerData(value: ReceivedPassengerData?) {
        // Removing the key, rather than storing JSON null, makes getTempPassengerData return null
        // and sends the point lists back to the user keys.
        if (value == null) editor.remove(TEMP_PASSENGER_DATA).apply()
        else editor.putString(TEMP_PASSENGER_DATA, Gson().toJson(value)).apply()
    }

    override fun getOriginalAccessToken(): String? = sharedPreferences.getString(ORIGINAL_ACCESS_TOKEN, null)

    fun setOriginalAccessToken(value: String?) {
        if (value == null) editor.remove(ORIGINAL_ACCESS_TOKEN).apply()
        else editor.putString(ORIGINAL_ACCESS_TOKEN, value).apply()
    }

    /**
     * Base URL and saved user name are read before the clear and written back after it. If they
     * were never set, their defaults are now stored explicitly, and the car type cache is reset to
     * an empty JSON list.
     */
    override fun deleteAll() {
        val baseUrl = getBaseUrl()
        val savedUserName = getSavedUserName()
        editor.clear().apply()
        setBaseUrl(baseUrl)
        setSavedUserName(savedUserName)
        setCachedCarTypes(emptyList())
    }

    /**
     * An absent key yields an empty list; the TypeToken keeps the generic type so Gson builds
     * CachedCarTypesList items.
     */
    override fun getCachedCarTypes(): List<CachedCarTypesList> = sharedPreferences.getString(CACHED_CAR_TYPES, null)
        ?.run { Gson().fromJson<List<CachedCarTypesList>>(this, object: TypeToken<List<CachedCarTypesList>>() {}.type) }
        ?: emptyList()

    override fun setCachedCarTypes(value: List<CachedCarTypesList>) { editor.putString(CACHED_CAR_TYPES, Gson().toJson(value)).apply() }

    /**
     * One cache entry groups car types with the position and timestamp they were fetched for, and
     * is stored inside the JSON list under CACHED_CAR_TYPES.
     */
    class CachedCarTypesList(
            val timestamp: Long,
            val latLng: LatLng,
            val list: List<CarTypeInListDto>)
}
