/*
 * Shows a vertical list of titled sections, each holding its own nested list of places. Every bind
 * builds a fresh SearchPlacesAdapter over that section's places. Each nested adapter gets the same
 * activity, FavoritesController and onClick, so a click in any section reaches one handler and
 * every favorite change goes through one controller.
 */
package com.garvovik.letsgo.car.passenger.searchplace

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.riderequesting.favorites.FavoritesController
import com.garvovik.letsgo.car.passenger.riderequesting.search.SearchablePlaceDto
import com.garvovik.letsgo.car.passenger.riderequesting.search.SearchablePlaceSection

class SearchPlacesSectionAdapter(
    private val context: SearchPlaceActivity,
    private val favoritesController: FavoritesController,
    private val items: ArrayList<SearchablePlaceSection>?,
    var onClick: ((SearchablePlaceDto) -> Unit)
) : RecyclerView.Adapter<SearchPlacesSectionAdapter.SectionViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.places_section, parent, false)
        return SectionViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null items list shows zero sections instead of throwing.
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: SectionViewHolder, position: Int) {
        val sectionTitle = items?.get(position)?.title
        // A section with null places falls back to an empty list, so the nested adapter always
        // receives a list.
        val places = items?.get(position)?.places ?: emptyList()
        // A new nested adapter and layout manager are made on every bind, so a recycled section
        // view never keeps the previous section's places or scroll state.
        val placesAdapter = SearchPlacesAdapter(context, favoritesController, places, onClick)
        holder.run {
            recyclerView.setHasFixedSize(true)
            recyclerView.layoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            recyclerView.adapter = placesAdapter
            title.text = sectionTitle
        }
    }

    inner class SectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var title = view.findViewById<TextView>(R.id.sectionName)
        var recyclerView = view.findViewById<RecyclerView>(R.id.recyclerViewPlaces)
    }
}
