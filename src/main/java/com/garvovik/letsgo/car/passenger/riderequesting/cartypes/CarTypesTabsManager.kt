/*
 * Builds and drives the car-type tab strip in the ride-request bottom panel from a view model's UI
 * state. Callers start loads for a map position: immediately, when the camera goes idle, or as a
 * retry from the no-network text. The view model then publishes a UiState, and onUiStateChanged
 * shows the loading, error or tab views to match. On Loaded, tabs are rebuilt only when a car type
 * id appears that is not already shown; otherwise the remembered selection is applied again. Each
 * selection sends the car type id to the presenter and asks it to recalculate the price, and every
 * view lookup needs the fragment's view to exist.
 */
package com.garvovik.letsgo.car.passenger.riderequesting.cartypes

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.tabs.TabLayout
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.makeGone
import com.garvovik.letsgo.car.passenger.commons.makeVisible
import com.garvovik.letsgo.car.passenger.commons.utils.obtainViewModel
import com.garvovik.letsgo.car.passenger.riderequesting.DeviceLocationManager
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingFragment
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingPresenter
import java.util.Locale
import org.jetbrains.anko.dip

class CarTypesTabsManager(
        private val fragment: RideRequestingFragment,
        private val rideRequestingPresenter: RideRequestingPresenter,
        private val locationManager: DeviceLocationManager) {

    /**
     * Resolved through the hosting activity on first use; the cast throws if the fragment has no
     * activity or its activity is not an AppCompatActivity.
     */
    private val viewModel by lazy {
        (fragment.activity as AppCompatActivity).obtainViewModel(CarTypesViewModel::class.java)
    }

    /**
     * Written only by the tab listener, and read to apply the selection again when a load brings
     * no new ids.
     */
    private var selectedTab: TabLayout.Tab? = null

    /**
     * Starts empty, so the first non-empty Loaded state always builds tabs.
     */
    private var lastLoaded: List<CarTypesViewModel.CarTypePm> = listOf()

    fun setupObservers() = with(viewModel) {
        uiState.observe(fragment, Observer { onUiStateChanged(it) })
    }

    fun setupClickListeners() = with(fragment.requireView()) {
        findViewById<TextView>(R.id.carTypesNoNetworkTextView).setOnClickListener {
            // Retries with a null center until loadTabsNow or loadTabsOnCameraIdle replaces this
            // listener with one that repeats their own center.
            loadTabsNow(null)
        }
    }

    fun onMapCameraMoveStarted(center: LatLng?) {
        // Only a move during loading counts: it keeps the new center, cancels the fetch and hides
        // the panel, which stays hidden until the next state change makes the container visible
        // again.
        if (viewModel.uiState.value == CarTypesViewModel.UiState.Loading) {
            viewModel.lastRequestedLatLng = center
            viewModel.cancelGetCarTypesJob()
            fragment.requireView().findViewById<LinearLayout>(R.id.bottomContainerContentLayout).makeGone()
        }
    }

    /**
     * The default is read from the location manager at each call, and the retry listener is
     * rebound so that a retry repeats this exact center.
     */
    fun loadTabsNow(center: LatLng? = locationManager.currentLocation) {
        fragment.requireView().findViewById<TextView>(R.id.carTypesNoNetworkTextView).setOnClickListener {
            loadTabsNow(center)
        }
        viewModel.loadCarTypesNow(center)
    }

    fun loadTabsOnCameraIdle(center: LatLng?) {
        // Cancels the view model's current fetch job before asking it to load for the idle
        // position.
        viewModel.cancelGetCarTypesJob()
        fragment.requireView().findViewById<TextView>(R.id.carTypesNoNetworkTextView).setOnClickListener {
            loadTabsNow(center)
        }
        viewModel.loadCarTypesOnIdle(center)
    }

    fun clearTabSelection() {
        fragment.requireView().findViewById<TabLayout>(R.id.carTypeTab).getTabAt(0)?.let {
            it.select()

            (it.tag as? CarTypesViewModel.CarTypePm)?.id?.also {
                rideRequestingPresenter.setRideCarType(it)
            }
        }
        // Runs even when there is no tab, so the price is recalculated in every case.
        rideRequestingPresenter.calculatePrice()
    }

    private fun onUiStateChanged(uiState: CarTypesViewModel.UiState?) {
        // A null state changes nothing on screen.
        uiState ?: return
        with(fragment.requireView()) {
            // Every state first hides all optional views and then shows the container. The branch
            // below shows again only the views that belong to the state, so nothing from the
            // previous state stays visible.
            findViewById<View>(R.id.tabLayoutReplacerView).makeGone()
            makeGone(findViewById<LinearLayout>(R.id.carTypesLoadingView),
                    findViewById<ProgressBar>(R.id.carTypesProgressBar),
                    findViewById<TextView>(R.id.carTypesNoNetworkTextView),
                    findViewById<TabLayout>(R.id.carTypeTab))
            findViewById<Button>(R.id.add_point).makeGone()
            findViewById<LinearLayout>(R.id.bottomContainerContentLayout).makeVisible()

            when (uiState) {
                CarTypesViewModel.UiState.Loading -> {
                    makeVisible(findViewById<LinearLayout>(R.id.carTypesLoadingView),
                            findViewById<ProgressBar>(R.id.carTypesProgressBar))
                }
                CarTypesViewModel.UiState.Loaded -> {
                    setupCarSelectionTabs(viewModel.carTypesPmList)
                    makeVisible(findViewById<TabLayout>(R.id.carTypeTab),
                            findViewById<Button>(R.id.add_point))
                    fragment.onCarTypesLoaded()
                }
                CarTypesViewModel.UiState.Error -> {
                    makeVisible(findViewById<LinearLayout>(R.id.carTypesLoadingView),
                            findViewById<TextView>(R.id.carTypesNoNetworkTextView))
                }
            }
        }
    }

    private fun setupCarSelectionTabs(carTypes: List<CarTypesViewModel.CarTypePm>) {
        val carTypeTab = fragment.requireView().findViewById<TabLayout>(R.id.carTypeTab)

        // No car type beyond the ones already shown: keep the tabs and re-apply the current selection
        if (lastLoaded.map { it.id }.containsAll(carTypes.map { it.id })) {
            // For example, with shown ids 1,2,3, a load of 2,3 keeps the tabs, while a load of 2,4
            // rebuilds them; an empty load also keeps them.
            selectedTab?.also { onTabSelected(it, carTypeTab) }
            return
        }

        lastLoaded = carTypes

        val activity = fragment.activity
        carTypeTab.removeAllTabs()
        carTypeTab.setTabRippleColor(null)
        // More than two types scroll, and one or two types share the full width.
        carTypeTab.tabMode = if (carTypes.size > 2) TabLayout.MODE_SCROLLABLE else TabLayout.MODE_FIXED
        // An Arabic default locale shows nameAr; any other locale shows nameEn.
        val isAr = Locale.getDefault().language == "ar"
        carTypes.forEach {
            val tab = carTypeTab.newTab()
            val iconView = activity?.layoutInflater?.inflate(R.layout.custom_tab, null)
            tab.setCustomView(iconView)
            tab.setIcon(makeSelector(it.bitmap ?: getDefaultBitmap()))
                    .setTag(it)
                    .setText(if (isAr) it.nameAr else it.nameEn)
            val layoutParams = tab.customView?.let { customView ->
                customView.findViewById<ImageView>(android.R.id.icon).layoutParams
            }
            activity?.apply {
                // dip needs a Context, which the activity receiver supplies; the 24dp icon height
                // is set only when the activity and the icon view both exist.
                layoutParams?.height = dip(24)
            }
            carTypeTab.addTab(tab)
        }

        // The range includes tabCount itself, for which getTabAt returns null and the safe call
        // skips. All borders are reset, and then the first tab gets the accent to match the
        // selection clearTabSelection makes.
        for (i in 0..carTypeTab.tabCount) {
            carTypeTab.getTabAt(i)?.customView?.setBackgroundResource(R.drawable.shadow_border)
        }
        carTypeTab.getTabAt(0)?.customView?.setBackgroundResource(R.drawable.car_accent_border)

        // Selects tab 0 and prices it before the listener below is replaced.
        clearTabSelection()

        // The tabs are rebuilt as the map moves; one listener serves them all.
        carTypeTab.clearOnTabSelectedListeners()
        carTypeTab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}
            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabSelected(tab: TabLayout.Tab?) {
                println("CarTypesTabsManager.onTabSelected: $tab")
                selectedTab = tab
                onTabSelected(tab, carTypeTab)
            }
        })
    }

    /**
     * Shared by the listener and by the path that applies the selection again. The highlight and
     * the car type change happen only when the tag is a CarTypePm with an id, but the price is
     * recalculated either way.
     */
    private fun onTabSelected(tab: TabLayout.Tab?, tabLayout: TabLayout) {
        (tab?.tag as? CarTypesViewModel.CarTypePm)?.id?.also {
            rideRequestingPresenter.setRideCarType(it)
            tab?.customView?.setBackgroundResource(R.drawable.car_accent_border)
            for (i in 0..tabLayout.tabCount) {
                if (i != tab?.position) tabLayout.getTabAt(i)?.customView?.setBackgroundResource(R.drawable.shadow_border)
            }
        }
        rideRequestingPresenter.calculatePrice()
    }

    private fun getDefaultBitmap(): Bitmap {
        return BitmapFactory.decodeResource(fragment.resources, R.drawable.carapp_car_economic)
    }

    // Selected state shows the icon as is, any other state shows a tinted copy
    private fun makeSelector(bitmap: Bitmap): StateListDrawable {
        val selector = StateListDrawable()
        // With no activity, the selector has no states, so the tab shows no icon.
        val activity = fragment.activity ?: return selector

        val selectedIconDrawable = BitmapDrawable(fragment.activity?.resources, bitmap)
        // mutate keeps the tint from reaching the selected drawable, which shares the same
        // constant state.
        val disabledIconDrawable = selectedIconDrawable.constantState?.newDrawable()?.mutate()
        disabledIconDrawable?.setColorFilter(ContextCompat.getColor(activity, R.color.colorDisabledTint), PorterDuff.Mode.MULTIPLY)
        selector.addState(intArrayOf(android.R.attr.state_selected), selectedIconDrawable)
        // An empty state set matches any state, so it must come after the selected entry, since
        // the first match wins.
        selector.addState(intArrayOf(), disabledIconDrawable)
        return selector
    }

    fun getSelectedCarTypePm(id: Int): CarTypesViewModel.CarTypePm? {
        // Searches the view model's latest list rather than the ids the tabs were built from, and
        // returns null when no entry has this id.
        return viewModel.carTypesPmList.find { it.id == id }
    }
}
