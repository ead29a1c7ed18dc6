/*
 * Shows a list of place results in a RecyclerView and lets the user star or unstar each one.
 * onBindViewHolder fills a row from entries, picks the type icon from placeType, and asks
 * isFavourite, which scans the persisted global favorites, to choose the heart icon and its click
 * action. Heart clicks go through FavoritesController, whose callback calls onFavouriteUpdated on
 * the owning SearchPlaceActivity. Row clicks go to the onClick lambda.
 */
package com.garvovik.letsgo.car.passenger.searchplace

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.GlobalFactory
import com.garvovik.letsgo.car.passenger.riderequesting.RideDetails
import com.garvovik.letsgo.car.passenger.riderequesting.favorites.FavoritesController
import com.garvovik.letsgo.car.passenger.riderequesting.search.PlaceType
import com.garvovik.letsgo.car.passenger.riderequesting.search.SearchablePlaceDto

import java.text.DateFormat

/**
 * entries and onClick are mutable, but nothing in this class calls a notify method, so replacing
 * entries does not redraw the rows by itself.
 */
class SearchPlacesAdapter(
        val context: SearchPlaceActivity,
        private val favoritesController: FavoritesController,
        var entries: List<SearchablePlaceDto>,
        var onClick: ((SearchablePlaceDto) -> Unit)) : RecyclerView.Adapter<SearchPlacesAdapter.ViewHolder>() {
    val dateFormat: DateFormat = DateFormat.getDateTimeInstance()

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = entries[position]
        holder.name.text = item.title
        holder.description.text = item.description
        // FAVORITE rows hide the icon with INVISIBLE rather than GONE, so the icon's space stays
        // reserved in the row.
        when (item.placeType) {
            PlaceType.CAR_PLACE -> {
                holder.image.visibility = View.VISIBLE
                holder.image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_place_pin))
            }
            PlaceType.FAVORITE -> {
                holder.image.visibility = View.INVISIBLE
            }
            PlaceType.HISTORY -> {
                holder.image.visibility = View.VISIBLE
                holder.image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.time_v2))
            }
            else -> {}
        }

        // Favorite state is read again on every bind, so after a change the heart shows the new
        // state once the row is bound again.
        if (isFavourite(item)) {
            holder.favouriteIconImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_selected))
            // Listeners are set on every bind, replacing the one left by the item this recycled
            // holder showed before, so a click always acts on the current item.
            holder.favouriteIconImage.setOnClickListener {
                removePointFromFavourite(item)
            }
        } else {
            holder.favouriteIconImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.favorite_selector))
            holder.favouriteIconImage.setOnClickListener {
                addPointToFavorite(item)
            }
        }

        holder.contentView.setOnClickListener {
            onClick(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.place_item, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return entries.size
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var name: TextView = v.findViewById(R.id.placeName)
        var description: TextView = v.findViewById(R.id.placeDescriptionName)
        var contentView: LinearLayout = v.findViewById(R.id.placeViewContent)
        var image: ImageView = v.findViewById(R.id.placeTypeImage)
        var favouriteIconImage: ImageView = v.findViewById(R.id.favouriteIconImage)
    }

    private fun addPointToFavorite(point: SearchablePlaceDto) {
        // Favorites are matched by latitude and longitude in isFavourite, so a place without
        // coordinates is refused with a short toast instead of being added.
        if (point.latLng == null) {
            Toast.makeText(context, context.getString(R.string.no_address_found), Toast.LENGTH_SHORT).show()
            return
        }

        // The title is passed for both text fields of SelectedPoint. The trailing lambda is the
        // controller's callback, and it tells the activity that favorites changed.
        favoritesController.addPointToFavorite(
            RideDetails.SelectedPoint(
                point.latLng,
                point.title.toString(),
                point.title.toString()
            )
        ) {
            context.onFavouriteUpdated()
        }
    }

    private fun removePointFromFavourite(point: SearchablePlaceDto) {
        // Reading latLng once into a local gives a stable value for the non-null smart cast. A
        // place without coordinates is ignored without any message.
        val latLng = point.latLng
        if (latLng != null) {
            favoritesController.deleteFavoritePoints(latLng.latitude, latLng.longitude) {
                context.onFavouriteUpdated()
            }
        }
    }

    private fun isFavourite(place: SearchablePlaceDto): Boolean {
        // This is a linear scan with exact Double equality. A favorite at 40.0, 20.0 matches a
        // place at 40.0, 20.0, but not one at 40.0000001, 20.0. A place with null latLng compares
        // null against real numbers and never matches.
        return GlobalFactory.getPersistentGlobalState().favorites.any {
            if (it.pointLatLng != null &&
                    it.pointLatLng?.latitude == place.latLng?.latitude &&
                    it.pointLatLng?.longitude == place.latLng?.longitude
            ) {
                return@any true
            }
            false
        }
    }
}
