/*
 * Runs the place search screen. It reads the map bounds from the intent extras and gives them to
 * the view model, which also receives each change to the search text. Places that the view model
 * publishes are grouped into sections and shown by a section adapter. Tapping a place returns it
 * as the "selectedPlace" extra with result code 3 and closes the screen.
 */
package com.garvovik.letsgo.car.passenger.searchplace

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.utils.obtainViewModel
import com.garvovik.letsgo.car.passenger.riderequesting.favorites.FavoritesController
import com.garvovik.letsgo.car.passenger.riderequesting.favorites.FavoritesViewModel
import com.garvovik.letsgo.car.passenger.riderequesting.search.PlaceType
import com.garvovik.letsgo.car.passenger.riderequesting.search.SearchablePlaceDto
import com.garvovik.letsgo.car.passenger.riderequesting.search.SearchablePlaceSection
import kotlinx.android.synthetic.main.activity_search_place.*

class SearchPlaceActivity : AppCompatActivity() {
    private val searchPlaceViewModel by lazy { obtainViewModel(SearchPlaceViewModel::class.java) }
    private val addFavoritesDialog: FavoritesController by lazy {
        FavoritesController(this,obtainViewModel(FavoritesViewModel::class.java))
    }
    var adapter: SearchPlacesSectionAdapter? = null
    // This list is handed to the adapter at setup. onPlacesLoaded empties and refills this same
    // list, then notifies the adapter.
    var entries: ArrayList<SearchablePlaceSection> = arrayListOf()

    companion object {
        // This is passed to setResult in place of RESULT_OK, so callers must compare the result
        // code with 3.
        val REQUEST_PLACE_RESULT_SUCCESS = 3
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_place)
        // The adapter is created first, so it exists before the observer can deliver places.
        // Building it also creates the lazy favorites controller.
        setupRecyclerView()
        setupObservers()
        addFavoritesDialog.setupObservers(this)
        setupSearch()

        val bundle = intent?.extras
        // Bundle.getDouble returns 0.0 for a missing key. The values are null only when the intent
        // has no extras, so the check below skips loading only in that case.
        val latStart = bundle?.getDouble("latStart")
        val latEnd = bundle?.getDouble("latEnd")
        val lngStart = bundle?.getDouble("lngStart")
        val lngEnd = bundle?.getDouble("lngEnd")

        searchPlaceViewModel.latStart = latStart
        searchPlaceViewModel.latEnd = latEnd
        searchPlaceViewModel.lngStart = lngStart
        searchPlaceViewModel.lngEnd = lngEnd

        if (latStart != null && latEnd != null && lngStart != null && lngEnd != null) {

            searchPlaceViewModel.onViewLoaded(latStart,latEnd,lngStart,lngEnd )
        }
    }

    private fun setupObservers() {
        searchPlaceViewModel.showPlaces.observe(this, Observer {
            // A null list is ignored, and the sections shown before stay on screen.
            if(it != null){
                onPlacesLoaded(it)
            }
        })
    }

    private fun setupSearch() {
        val searchView = placeSearchView.apply {
            queryHint = "Search places"
            isIconified = false
            setIconifiedByDefault(false)
        }
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Returning false lets the SearchView run its default submit action.
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // With null text the listener reports the change as unhandled. Any other text,
                // including an empty string, goes to the view model.
                newText?.let { searchPlaceViewModel.onSearchTextChanged(it) } ?: return false
                return true
            }

        })

    }

    private fun setupRecyclerView() {
        placesRecyclerView.layoutManager = LinearLayoutManager(this)
        // The lambda receives the tapped place. Its transferable form becomes the activity result.
        adapter = SearchPlacesSectionAdapter(this, addFavoritesDialog, entries) {
            val returnIntent = Intent()
            returnIntent.putExtra("selectedPlace", it.toTransferableDto())
            setResult(REQUEST_PLACE_RESULT_SUCCESS, returnIntent)
            finish()
        }
        placesRecyclerView.adapter = adapter
    }

    private fun onPlacesLoaded(places: List<SearchablePlaceDto>) {
        // The sections are rebuilt from scratch in a fixed order: Favorites, History, Places.
        // Empty groups are left out. For example, a HISTORY place and a CAR_PLACE place give two
        // sections, History and then Places. Any other type goes into Places.
        entries.clear()
        val carPlaces = arrayListOf<SearchablePlaceDto>()
        val favorites = arrayListOf<SearchablePlaceDto>()
        val histories = arrayListOf<SearchablePlaceDto>()
        for(place in places){
            when(place.placeType){
                PlaceType.CAR_PLACE -> carPlaces.add(place)
                PlaceType.FAVORITE -> favorites.add(place)
                PlaceType.HISTORY -> histories.add(place)
                else -> carPlaces.add(place)
            }
        }

        if(favorites.isNotEmpty()){
            entries.add(SearchablePlaceSection(favorites, "Favorites"))
        }

        if(histories.isNotEmpty()){
            entries.add(SearchablePlaceSection(histories, "History"))
        }

        if(carPlaces.isNotEmpty()){
            entries.add(SearchablePlaceSection(carPlaces, "Places"))
        }
        adapter?.notifyDataSetChanged()
    }

    fun onFavouriteUpdated(){
        // Reloads both favorites and history. The screen changes only when a new list arrives
        // through showPlaces, because that observer is the only caller of onPlacesLoaded.
        searchPlaceViewModel.getFavorites()
        searchPlaceViewModel.getHistoryPlaces()
    }

}
