/*
 * Backs a place-picker list assembled from four sources: saved favorites, recent previous points,
 * places inside a map rectangle and text search results. Each loader clears and refills its own
 * list, then posts the combined list through showPlaces, so observers receive every section at
 * once in a fixed order. onViewLoaded starts the first three loaders, while typed text reaches the
 * server search only through DelayBouncer. Network loaders write the shared lists inside
 * makeNetworkCall.
 */
package com.garvovik.letsgo.car.passenger.searchplace

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.maps.model.LatLng
import com.garvovik.letsgo.car.passenger.commons.PersistentGlobalState
import com.garvovik.letsgo.car.passenger.commons.ServerCaller
import com.garvovik.letsgo.car.passenger.commons.makeNetworkCall
import com.garvovik.letsgo.car.passenger.commons.utils.SingleLiveEvent
import com.garvovik.letsgo.car.passenger.riderequesting.search.GetInAreaPlaces
import com.garvovik.letsgo.car.passenger.riderequesting.search.GetPlacesSearchResult
import com.garvovik.letsgo.car.passenger.riderequesting.search.PlaceType
import com.garvovik.letsgo.car.passenger.riderequesting.search.SearchablePlaceDto
import kotlin.math.min

class SearchPlaceViewModel constructor(application: Application,
                                       private val persistence: PersistentGlobalState,
                                       val serverCaller: ServerCaller)
    : AndroidViewModel(application) {

    val loading: MutableLiveData<Boolean> = MutableLiveData()
    val showError: SingleLiveEvent<Int?> = SingleLiveEvent()
    val showPlaces: SingleLiveEvent<List<SearchablePlaceDto>> = SingleLiveEvent()

    /**
     * Each list belongs to one loader, which clears it before refilling, so repeated loads replace
     * entries instead of duplicating them.
     */
    var favouritePlaces: ArrayList<SearchablePlaceDto> = arrayListOf()
    var nearbyPlaces: ArrayList<SearchablePlaceDto> = arrayListOf()
    var searchPlaces: ArrayList<SearchablePlaceDto> = arrayListOf()
    var historyPlaces: ArrayList<SearchablePlaceDto> = arrayListOf()

    /**
     * Bounds sent with each text search request.
     */
    var latStart: Double? = null
    var latEnd: Double? = null
    var lngStart: Double? = null
    var lngEnd: Double? = null

    /**
     * Builds a new list on every read in the order favorites, history, nearby, search, so a posted
     * value is a separate list from the four backing lists.
     */
    val places: List<SearchablePlaceDto>
        get() = arrayListOf(*favouritePlaces.toTypedArray(), *historyPlaces.toTypedArray(),
                *nearbyPlaces.toTypedArray(), *searchPlaces.toTypedArray())


    /**
     * Gets a 2000 ms delay and getSearchFromServer as its callback for search input.
     */
    private val searchBouncer = DelayBouncer<String>(2000L, this::getSearchFromServer)

    fun onViewLoaded(latStart: Double, latEnd: Double, lngStart: Double, lngEnd: Double) {
        getFavorites()
        getHistoryPlaces()
        getNearbyLocations(latStart, latEnd, lngStart, lngEnd)
    }

    fun getFavorites() {
        val favorites = persistence.favorites
        favouritePlaces.clear()
        favorites.forEach { searchablePlace ->
            favouritePlaces.add(SearchablePlaceDto(PlaceType.FAVORITE, null,
                description = searchablePlace.pointAddress,
                title = searchablePlace.displayName ?: searchablePlace.pointAddress,
                latLng = searchablePlace.pointLatLng))
        }
        // Only the favorites section is fresh here; the other sections keep whatever they last
        // held.
        showPlaces.postValue(places)
    }

    // Previous points that are not saved as favorites, at most the first five
    fun getHistoryPlaces() {
        // Inclusive end index, so the slice holds up to five entries.
        val lastHistoryIndex = 4
        val favorites = persistence.favorites
                .map { it.pointLatLng }
        persistence.previousPoints
                .filter { favorites.none { f -> f?.latitude == it.pointLatLng?.latitude && f?.longitude == it.pointLatLng?.longitude } }
                .let { it.slice(0..min(lastHistoryIndex, it.lastIndex)) }
                .apply {
                    historyPlaces.clear()
                    forEach { searchablePlace ->
                        historyPlaces.add(SearchablePlaceDto(PlaceType.HISTORY, null,
                                description = searchablePlace.pointAddress,
                                title = searchablePlace.displayName ?: searchablePlace.pointAddress,
                                latLng = searchablePlace.pointLatLng))
                    }
                }
        showPlaces.postValue(places)
    }

    private fun getNearbyLocations(latStart: Double, latEnd: Double, lngStart: Double, lngEnd: Double) {
        makeNetworkCall {
            // The request carries the same four bounds passed to onViewLoaded.
            val result = ServerCaller().getInAreaPlaces(GetInAreaPlaces.RequestDto(latStart, latEnd, lngStart, lngEnd))
            nearbyPlaces.clear()
            // A null promo leaves the nearby section empty.
            result.promo?.forEach { it ->
                nearbyPlaces.add(SearchablePlaceDto(PlaceType.CAR_PLACE, null,
                        description = it.address,
                        title = it.name,
                        latLng = LatLng(it.lat, it.lng)))
            }
            showPlaces.postValue(places)
        }
    }




    fun onSearchTextChanged(searchTerm: String) {
        searchBouncer.onInputChanged(searchTerm)
    }

    private fun getSearchFromServer(searchTerm: String) {
        // A blank term posts a list holding only history, then getFavorites refills favorites and
        // posts again; nearby places are not reloaded.
        if (searchTerm.isBlank()) {
            nearbyPlaces.clear()
            favouritePlaces.clear()
            searchPlaces.clear()
            showPlaces.postValue(places)
            getFavorites()
            return
        }
        makeNetworkCall {
            val result = ServerCaller().getLocationSearchResult(GetPlacesSearchResult
                    .RequestDto(searchTerm, latStart = latStart,
                            latEnd = latEnd,
                            lngStart = lngStart,
                            lngEnd = lngEnd))
            // A result replaces the nearby and favorite sections as well, leaving history beside
            // the search hits.
            nearbyPlaces.clear()
            favouritePlaces.clear()
            searchPlaces.clear()
            result.promo?.forEach { it ->
                searchPlaces.add(SearchablePlaceDto(PlaceType.CAR_PLACE, null,
                        description = it.address,
                        title = it.name,
                        latLng = LatLng(it.lat, it.lng)))
            }
            showPlaces.postValue(places)
        }
    }
}
