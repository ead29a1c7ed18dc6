/*
 * Lets the user name a point and save it as a favorite, or delete a favorite by coordinates, and
 * keeps the persisted favorites list in step with the view model's remote results.
 * addPointToFavorite and deleteFavoritePoints each store a callback and then start a view model
 * request. setupObservers must be registered for the results to be handled: the save and delete UI
 * states drive one shared progress dialog. On Loaded, the local list is updated from
 * viewModel.newPoint or viewModel.deletedPointLat/Lng, and the stored callback is invoked.
 */
package com.garvovik.letsgo.car.passenger.riderequesting.favorites

import android.app.ProgressDialog
import android.content.Context
import android.util.Log
import android.widget.EditText
import androidx.annotation.StringRes
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.BasicUiState
import com.garvovik.letsgo.car.passenger.commons.GlobalFactory
import com.garvovik.letsgo.car.passenger.riderequesting.RideDetails
import org.jetbrains.anko.alert
import org.jetbrains.anko.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.padding
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.toast
import org.jetbrains.anko.verticalLayout

class FavoritesController(private val context: Context?,
                          internal val viewModel: FavoritesViewModel) {
    /**
     * Holds at most one dialog, because showProgressDialog dismisses the previous one before
     * replacing it.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Each call to addPointToFavorite overwrites this, so only the latest callback runs when a
     * save completes.
     */
    private var onPointAdded: ((RideDetails.SelectedPoint) -> Unit)? = null
    private var onPointRemoved: (() -> Unit)? = null

    /**
     * Both observers share the progress dialog. Loading shows it, Loaded and Error dismiss it, and
     * only Loaded changes the stored favorites.
     */
    fun setupObservers(lifecycleOwner: LifecycleOwner) {
        viewModel.saveUiState.observe(lifecycleOwner, Observer {
            when (it) {
                BasicUiState.Loading -> {
                    showProgressDialog(R.string.loading, R.string.loading)
                }
                BasicUiState.Loaded -> {
                    dismissProgressDialog()
                    onPointSavedRemotely()
                }
                BasicUiState.Error -> {
                    dismissProgressDialog()
                    context?.apply {
                        toast(R.string.connection_error)
                    }
                }
            }
        })

        viewModel.deleteUiState.observe(lifecycleOwner, Observer {
            when (it) {
                BasicUiState.Loading -> {
                    showProgressDialog(R.string.loading, R.string.loading)
                }
                BasicUiState.Loaded -> {
                    dismissProgressDialog()
                    onPointDeletedRemotely()
                }
                BasicUiState.Error -> {
                    dismissProgressDialog()
                    context?.apply {
                        toast(R.string.connection_error)
                    }
                }
            }
        })
    }

    private fun onPointSavedRemotely() {
        val persistentGlobalState = GlobalFactory.getPersistentGlobalState()
        // If reading the stored favorites throws, an empty list is used, so the new point becomes
        // the only favorite written back.
        val favorites = try {
            persistentGlobalState.favorites
        } catch (e: Exception) {
            ArrayList<RideDetails.SelectedPoint>()
        }

        // When newPoint is null, nothing is stored and onPointAdded is not called.
        viewModel.newPoint?.let {
            favorites.add(it)
            persistentGlobalState.favorites = favorites
            onPointAdded?.invoke(it)
        }
    }

    private fun onPointDeletedRemotely() {
        val persistentGlobalState = GlobalFactory.getPersistentGlobalState()
        val favorites = persistentGlobalState.favorites

        // Both coordinates must be exactly equal as Doubles, and every match is removed, including
        // duplicates. Entries without coordinates are kept. For example, deleting (52.0, 21.0)
        // removes two saved copies of that point but keeps (52.0001, 21.0).
        val toDelete = favorites.filter {
            it.pointLatLng != null
                    && it.pointLatLng?.latitude == viewModel.deletedPointLat
                    && it.pointLatLng?.longitude == viewModel.deletedPointLng
        }
        Log.d(javaClass.name, "deletedPointLat: ${viewModel.deletedPointLat}, deletedPointLng: ${viewModel.deletedPointLng}")
        Log.d(javaClass.name, "toRemove:")
        Log.d(javaClass.name, toDelete.joinToString())
        favorites.removeAll(toDelete)
        Log.d(javaClass.name, "favourites:")
        Log.d(javaClass.name, favorites.joinToString())
        // The list is written back and onPointRemoved runs even when no entry matched.
        persistentGlobalState.favorites = favorites
        onPointRemoved?.invoke()
    }

    /**
     * onAdded is stored before the dialog is built. With a null context, no dialog appears and no
     * save starts.
     */
    fun addPointToFavorite(point: RideDetails.SelectedPoint,
                           onAdded: ((RideDetails.SelectedPoint) -> Unit)) {
        onPointAdded = onAdded
        context?.apply {
            alert(getString(R.string.enter_name)) {
                var nameEditText: EditText? = null
                customView {
                    verticalLayout {
                        padding = dip(16)
                        nameEditText = editText {
                            hint = context.getString(R.string.favourite_point_name)
                            singleLine = false
                        }
                    }

                }

                positiveButton(getString(R.string.save)) {
                    // If the text field was never created, the click returns without saving.
                    val name: String = nameEditText?.text?.toString() ?: return@positiveButton

                    // Names made only of whitespace, such as "   ", are rejected with a toast.
                    if (name.isBlank()) {
                        toast(R.string.name_should_not_be_empty)
                        return@positiveButton
                    }
                    val pointLatLng = point.pointLatLng

                    if (pointLatLng == null) {
                        toast(R.string.unknown_error)
                        return@positiveButton
                    }

                    // Only the coordinates and name go to the view model. Success is handled later
                    // by the saveUiState observer.
                    viewModel.savePoint(pointLatLng.latitude, pointLatLng.longitude, name)
                }
                negativeButton(getString(R.string.cancel)) {

                }
                onCancelled {

                }
            }.show()
        }
    }

    /**
     * The favorite is identified only by its coordinates, and onRemoved runs after deleteUiState
     * reports Loaded.
     */
    fun deleteFavoritePoints(lat: Double,
                             lng: Double,
                             onRemoved: () -> Unit) {
        onPointRemoved = onRemoved
        viewModel.deletePoint(lat, lng)
    }


    fun showProgressDialog(@StringRes title: Int, @StringRes message: Int) {
        // Dismissing first keeps an earlier dialog from staying on screen when another Loading
        // state arrives.
        dismissProgressDialog()
        progressDialog = ProgressDialog.show(context, context?.getString(title),
                context?.getString(message))
        // The user cannot dismiss it while a request runs, so it closes only through
        // dismissProgressDialog.
        progressDialog?.setCancelable(false)
        progressDialog?.isIndeterminate = true
    }

    /**
     * Does nothing when there is no dialog or it is already hidden. The reference is not cleared.
     */
    fun dismissProgressDialog() =
            progressDialog?.takeIf { it.isShowing }?.dismiss()
}
