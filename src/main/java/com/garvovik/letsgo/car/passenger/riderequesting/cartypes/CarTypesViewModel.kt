/*
 * Loads the car types offered near a map location and publishes progress through uiState as
 * Loading, Loaded or Error. A persisted list from under an hour ago and within 30 km is shown
 * first, and the server list then replaces it. Map moves pass through mapDelayBouncer and are
 * skipped when near the last successful location. getCarTypes cancels any pending work before it
 * starts, so a stale request never overwrites a newer one. Each icon is downloaded and trimmed of
 * transparent edges while the list is built.
 */
package com.garvovik.letsgo.car.passenger.riderequesting.cartypes

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.Location
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.maps.model.LatLng
import com.garvovik.letsgo.car.passenger.commons.GlobalFactory
import com.garvovik.letsgo.car.passenger.commons.PersistentGlobalState
import com.garvovik.letsgo.car.passenger.commons.PersistentGlobalStateImplementation
import com.garvovik.letsgo.car.passenger.commons.ServerCaller
import com.garvovik.letsgo.car.passenger.commons.androidutilities.MyLog
import com.garvovik.letsgo.car.passenger.commons.dto.CarTypeInListDto
import com.garvovik.letsgo.car.passenger.commons.dto.GetCarTypesRequestDto
import com.garvovik.letsgo.car.passenger.commons.makeNetworkCall
import com.garvovik.letsgo.car.passenger.riderequesting.cartypes.CarTypesViewModel.UiState.Error
import com.garvovik.letsgo.car.passenger.riderequesting.cartypes.CarTypesViewModel.UiState.Loaded
import com.garvovik.letsgo.car.passenger.riderequesting.cartypes.CarTypesViewModel.UiState.Loading
import com.garvovik.letsgo.car.passenger.searchplace.DelayBouncer
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.abs
import kotlinx.coroutines.Job
import org.joda.time.DateTime

class CarTypesViewModel(application: Application, val serverCaller: ServerCaller, private val persistence: PersistentGlobalState) : AndroidViewModel(application) {
    private val tag: String
        get() = javaClass.simpleName.slice(0..minOf(javaClass.simpleName.lastIndex, 20))

    private val mapDelayBouncer = DelayBouncer<LatLng?>(400)
    var getCarTypesJob: Job? = null
    var lastRequestedLatLng: LatLng? = null
    var lastObtainedLocation: LatLng? = null
    var carTypesPmList: List<CarTypePm> = listOf()
    val uiState = MutableLiveData<UiState>()

    /**
     * A list that is already loaded is shown again without a network call; otherwise a fetch
     * starts at once, without the debounce.
     */
    fun loadCarTypesNow(latLng: LatLng?) {
        if (carTypesPmList.isNotEmpty()) {
            uiState.postValue(Loaded)
        } else {
            getCarTypes(latLng)
        }
    }
    fun loadCarTypesOnIdle(latLng: LatLng?){
        // With a previous successful location, a null latLng also counts as close and is skipped.
        if(lastLocationIsClose(latLng)){
            MyLog.d(tag,"LastLocation Is Close. Skipping")
            return
        }
        // This is set before the debounce, so a fetch already running sees that a different
        // location was requested and does not post Loaded.
        this.lastRequestedLatLng = latLng

        mapDelayBouncer.buffer(latLng) {
            getCarTypes(latLng)
        }
    }

    fun cancelGetCarTypesJob(){
        mapDelayBouncer.cancel()
        getCarTypesJob?.cancel()
    }

    private fun getCarTypes(latLng: LatLng?) {
        // Both the pending debounced call and the in-flight job are cancelled, so only this
        // request can publish a state.
        cancelGetCarTypesJob()
        lastRequestedLatLng = latLng
        val cached = getCached(latLng)
        // setValue must run on the main thread, which makes this method main-thread only.
        uiState.value = Loading

        // A failure clears lastObtainedLocation, so lastLocationIsClose returns false and the same
        // spot can be retried.
        getCarTypesJob = makeNetworkCall(onError = {
            lastObtainedLocation = null
            uiState.value = Error
        }) {
            // A cache hit shows Loaded first, its icons fetched here off the main thread; the
            // network call below still runs and refreshes the list.
            if(cached != null) {
                carTypesPmList = mapToPm(cached)
                uiState.postValue(Loaded)
            }
            val dto = serverCaller.getCarTypes(GetCarTypesRequestDto(latLng?.latitude, latLng?.longitude))
            // A null location is not cached, since getCached can never match it.
            if(latLng != null){
                saveToCache(latLng, dto.carTypes)
            }
            carTypesPmList = mapToPm(dto.carTypes)
            // A newer location was requested meanwhile; leave the state to that request
            if(lastRequestedLatLng?.latitude != latLng?.latitude || lastRequestedLatLng?.longitude != latLng?.longitude){
                return@makeNetworkCall;
            }
            // Only a completed, still-current request updates this, and it drives the 30 km skip
            // in loadCarTypesOnIdle.
            lastObtainedLocation = latLng
            uiState.postValue(Loaded)
        }
    }

    /**
     * Icons download one after another on the calling thread, and a failed icon gives a null
     * bitmap rather than an error.
     */
    private fun mapToPm(cached: List<CarTypeInListDto>): List<CarTypePm> = cached.map {
        CarTypePm(
                id = it.id,
                code = it.code,
                nameEn = it.nameEn,
                nameAr = it.nameAr,
                bitmap = bitmapFromUrl(GlobalFactory.getPersistentGlobalState().baseUrl + it.imageUrl))
    }

    fun lastLocationIsClose(latLng: LatLng?): Boolean {
        // Before any successful fetch, no location is ever treated as close.
        lastObtainedLocation ?: return false
        latLng ?: return true
        return isCloseTo(lastObtainedLocation!!, latLng)
    }

    private fun isCloseTo(first: LatLng, second: LatLng): Boolean {
        val firstLoc = Location("").apply {
            latitude = first.latitude
            longitude = first.longitude
        }
        val secondLoc = Location("").apply {
            latitude = second.latitude
            longitude = second.longitude
        }
        // distanceTo returns meters, so points 12 km apart count as close, but points 31 km apart
        // do not.
        return abs(firstLoc.distanceTo(secondLoc)) < 30000
    }

    private fun bitmapFromUrl(url: String): Bitmap? {
        return try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connect()
            val input = connection.inputStream
            // An exception from connecting, decoding or trimming is caught and gives a null bitmap
            // instead of failing the whole list.
            val bitmap = input.use { BitmapFactory.decodeStream(it) }
            connection.disconnect()
            trimTransparent(bitmap)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    // Crops the bitmap to the bounding box of its non-transparent pixels
    private fun trimTransparent(bitmap: Bitmap): Bitmap {
        var imgHeight = bitmap.height;
        var imgWidth = bitmap.width;

        // The bounds start inverted, so an image with no visible pixel leaves largeX below smallX.
        var smallX = imgWidth;
        var smallY = imgHeight;
        var largeX = -1;
        var largeY = -1;
        for (i in 0 until imgHeight) {
            for (j in 0 until imgWidth) {
                if (Color.alpha(bitmap.getPixel(j, i)) > 0) {
                    if (j < smallX) smallX = j;
                    if (j > largeX) largeX = j;
                    if (i < smallY) smallY = i;
                    if (i > largeY) largeY = i;
                }
            }
        }
        return if (largeX < smallX || largeY < smallY) {
            bitmap
        } else {
            // Visible pixels in columns 3..7 and rows 2..5 give a crop at (3,2) of width 5 and
            // height 4.
            Bitmap.createBitmap(bitmap, smallX, smallY, largeX - smallX + 1, largeY - smallY + 1)
        }
    }

    fun getCached(latLng: LatLng?) : List<CarTypeInListDto>? {
        latLng ?: return null
        // The first entry that is under an hour old and within 30 km is returned; stale entries
        // are ignored here but not removed.
        return persistence.cachedCarTypes
                .firstOrNull(
                        predicate = {
                            DateTime(it.timestamp).isAfter(DateTime().minusHours(1))
                                    && isCloseTo(it.latLng, latLng)
                        }
                )?.list
    }

    fun saveToCache(latLng: LatLng, list: List<CarTypeInListDto>){
        val caches = persistence.cachedCarTypes
        val newlyAdded = PersistentGlobalStateImplementation.CachedCarTypesList(
                timestamp = DateTime().millis,
                latLng = latLng,
                list = list
        )

        // Entries over an hour old are dropped and the new one is appended, so earlier entries
        // from the past hour stay ahead of it for firstOrNull.
        persistence.cachedCarTypes = caches
                .filter {
                    DateTime(it.timestamp).isAfter(DateTime().minusHours(1))
                } + newlyAdded
    }

    fun onFailedToLoadImages() {
        // This uses setValue, so it must be called on the main thread.
        uiState.value = Error
    }

    enum class UiState{
        Loading, Loaded, Error
    }

    /**
     * bitmap is null when the icon could not be fetched or decoded.
     */
    class CarTypePm(val id: Int, val code: String, val nameEn: String, val nameAr: String, val bitmap: Bitmap?)
}
