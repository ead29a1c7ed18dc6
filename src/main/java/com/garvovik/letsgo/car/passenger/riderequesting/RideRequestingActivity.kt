/*
 * Hosts the ride requesting screen: a drawer with navigation items and a balance label, around a
 * RideRequestingFragment that holds the map UI. The presenter, the ride interactor and the promo
 * interactor are built lazily on first use. The presenter gets function references to the
 * interactor getters, so building it does not build them, while both interactors take the
 * presenter directly. onCreate lays out the screen, checks the stored login state, attaches the
 * fragment and starts balance loading. It then turns the intent extras into an optional prefilled
 * ride in rideIntentData. Back presses and activity results go to the fragment.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.navigation.NavigationView
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.about.AboutActivity
import com.garvovik.letsgo.car.passenger.commons.GlobalFactory
import com.garvovik.letsgo.car.passenger.commons.ServerCaller
import com.garvovik.letsgo.car.passenger.commons.androidutilities.MyLog
import com.garvovik.letsgo.car.passenger.commons.androidutilities.logout
import com.garvovik.letsgo.car.passenger.commons.utils.obtainViewModel
import com.garvovik.letsgo.car.passenger.notifications.NotificationsActivity
import com.garvovik.letsgo.car.passenger.previous_rides.PreviousRidesActivity
import com.garvovik.letsgo.car.passenger.profile.PaymentHistoryActivity
import com.garvovik.letsgo.car.passenger.registration.RegistrationActivity
import com.garvovik.letsgo.car.passenger.riderequesting.balance.BalanceViewModel
import com.garvovik.letsgo.car.passenger.riderequesting.promo.PromoCodeInteractor
import com.garvovik.letsgo.car.passenger.settings.SettingsActivity
import com.garvovik.letsgo.car.passenger.views.terminatedrides.CallCenterTerminatedRidesActivity
import com.garvovik.letsgo.car.passenger.views.timedoutrides.CallCenterTimedOutRidesActivity
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import org.jetbrains.anko.startActivity

class RideRequestingActivity : AppCompatActivity(),
    NavigationView.OnNavigationItemSelectedListener,
    RideRequestingFragment.RideRequestingFragmentListener {

    companion object {
        private val TAG = RideRequestingActivity::class.java.simpleName

        /**
         * Extra keys read in onCreate: pickup and destination each need a latitude, a longitude
         * and an address, plus a sender key.
         */
        private const val INTENT_PICKUP_LAT = "PICKUP_LAT"
        private const val INTENT_PICKUP_LNG = "PICKUP_LNG"
        private const val INTENT_PICKUP_ADDRESS = "PICKUP_ADDRESS"

        private const val INTENT_DEST_LAT = "DEST_LAT"
        private const val INTENT_DEST_LNG = "DEST_LNG"
        private const val INTENT_DEST_ADDRESS = "DEST_ADDRESS"

        private const val INTENT_SENDER_ID = "SENDER_ID"
    }

    /**
     * Holds a prefilled ride, built only when all seven extras pass the checks in onCreate, so no
     * field is ever blank or a zero coordinate.
     */
    class RideIntentData(pickupLatLng: LatLng, pickupAddress: String, destLatLng: LatLng, destAddress: String,
                         senderKey: String) {
        val pickupLatLng:LatLng = pickupLatLng
        val pickupAddress:String = pickupAddress
        val destLatLng:LatLng = destLatLng
        val destAddress:String = destAddress
        val senderKey:String = senderKey
    }

    private val rideRequestingFragment: RideRequestingFragment by lazy {
        // Reuses a fragment the manager already restored into the container. Only a new one is
        // added, with an asynchronous commit(). onCreate sets the listener again either way, so
        // the restored case is covered too.
        var fragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as? RideRequestingFragment
        if (fragment == null) {
            fragment = RideRequestingFragment()
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, fragment).commit()
            fragment.setFragmentListener(this)
        }
        fragment
    }

    private val rideRequestingInteractor: RideRequestingInteractor by lazy {
        // Bound property references let the interactor read the fragment's current
        // pointAddressManager, mapManager and timeSelector each time it calls them, not values
        // fixed when it is built.
        RideRequestingInteractor(rideRequestingPresenter, this, ServerCaller(), rideRequestingFragment::pointAddressManager, rideRequestingFragment::mapManager, rideRequestingFragment::timeSelector)
    }

    private val promoCodeInteractor: PromoCodeInteractor by lazy {
        PromoCodeInteractor(rideRequestingPresenter, rideRequestingPresenter.networkPresenter, ServerCaller())
    }

    private val rideRequestingPresenter: RideRequestingPresenter by lazy {
        RideRequestingPresenter(rideRequestingFragment, this, ::getInteractor, ::getPromoCodeInterator)
    }

    val navigationView: NavigationView by lazy {
        findViewById<NavigationView>(R.id.nav_view)
    }

    /**
     * Stays null unless the launching intent carried a complete ride. A partial set of extras is
     * ignored as a whole.
     */
    var rideIntentData: RideIntentData? = null


    private val balanceViewModel: BalanceViewModel by lazy {
        obtainViewModel(BalanceViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ride_requesting)
        MyLog.d(TAG, "onCreate")
        // Must run after setContentView because the navigationView lazy looks the view up once and
        // caches it. Call center items start hidden.
        updateCallCenterMenuItems(false)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        setupToolbarAndNavigation()

        // A null login flag counts as logged out, just like false. The imported logout(this) is
        // called here, not the private logout() below.
        if (GlobalFactory.getPersistentGlobalState().isLoggedIn() != true) {
            logout(this)
        } else if (!isUserVerified()){
            logout(this)
        }

        // First access to the lazy fragment, so this is where it is found or added.
        rideRequestingFragment.setFragmentListener(this)

        setupObservers()
        // One balance fetch on creation. Later fetches come from opening the drawer.
        balanceViewModel.getBalance()


        // Missing extras read as 0.0, and the check below treats 0.0 as absent. For example, a
        // pickup latitude of exactly 0.0 fails the check and leaves rideIntentData null.
        val pickupLat = intent.getDoubleExtra(INTENT_PICKUP_LAT, 0.0)
        val pickupLng = intent.getDoubleExtra(INTENT_PICKUP_LNG, 0.0)
        val pickupAddress = intent.getStringExtra(INTENT_PICKUP_ADDRESS)
        val destLat = intent.getDoubleExtra(INTENT_DEST_LAT, 0.0)
        val destLng = intent.getDoubleExtra(INTENT_DEST_LNG, 0.0)
        val destAddress = intent.getStringExtra(INTENT_DEST_ADDRESS)
        val senderKey = intent.getStringExtra(INTENT_SENDER_ID)

        if (pickupLat != 0.0 && pickupLng != 0.0 && destLat != 0.0 && destLng != 0.0 && !pickupAddress.isNullOrBlank() &&
            !destAddress.isNullOrBlank() && !senderKey.isNullOrBlank()) {
            rideIntentData = RideIntentData(
                LatLng(pickupLat, pickupLng), pickupAddress,
                LatLng(destLat, destLng), destAddress, senderKey)
        }
    }

    private fun setupObservers() {
        // Tied to this activity's lifecycle. A null balance leaves the previous text in place. The
        // label lives inside the action view of the profile menu item.
        balanceViewModel.balanceText.observe(this, Observer {
            if (it != null) {
                navigationView.menu.findItem(R.id.profile).actionView
                    .findViewById<TextView>(R.id.inDrawerBalanceTextView).text = it
            }
        })
    }


    private fun isUserVerified(): Boolean {
        // A missing passenger record gives false, which sends the user to logout in onCreate.
        return GlobalFactory.getPersistentGlobalState().getPassengerData()?.getIsVerified() == true
    }


    private fun setupToolbarAndNavigation() {
        findViewById<ImageView>(R.id.nav_icon).setOnClickListener {
            toggleDrawerState()
        }

        // Refreshes the balance each time the drawer finishes opening, so the label is updated
        // when the user looks at it.
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(getBalanceUpdaterListener())

        navigationView.setNavigationItemSelectedListener(this)

        // Index 0 assumes the drawer's first header holds the name field. A null passenger name
        // leaves it empty.
        val headerView = navigationView.getHeaderView(0)
        val userFullName: TextView = headerView.findViewById(R.id.userFullNameInDrawer)
        userFullName.text = GlobalFactory.getPersistentGlobalState().getPassengerData()?.getName()
    }

    private fun getBalanceUpdaterListener(): DrawerLayout.DrawerListener {
        return object : DrawerLayout.DrawerListener{
            override fun onDrawerStateChanged(newState: Int) {}
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
            override fun onDrawerClosed(drawerView: View) {}
            override fun onDrawerOpened(drawerView: View) {
                balanceViewModel.getBalance()
            }
        }
    }

    private fun toggleDrawerState() {
        findViewById<DrawerLayout>(R.id.drawer_layout).apply {
            if (isDrawerOpen(GravityCompat.START)) {
                closeDrawer(GravityCompat.START)
            } else {
                openDrawer(GravityCompat.START)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        MyLog.d(TAG, "onStart")
    }

    override fun onStop() {
        super.onStop()
        MyLog.d(TAG, "onStop")
    }

    /**
     * Forwards every result to the fragment, which decides by requestCode whether it is one it
     * started.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        rideRequestingFragment.onResolutionResult(requestCode, resultCode, data)
    }

    /**
     * An open drawer takes the back press first. Otherwise the fragment handles it and can fall
     * back to superBackPressed for the default behaviour.
     */
    override fun onBackPressed() {
        MyLog.d(TAG, "onBackPressed")
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        } else if (rideRequestingFragment != null) {
            rideRequestingFragment.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Lets the fragment run the default back handling without re-entering the override above,
     * which would send the press straight back to the fragment.
     */
    override fun superBackPressed() {
        super.onBackPressed()
    }

    /**
     * Each item except promo opens its own activity. Promo goes through the presenter. The drawer
     * is then closed, and true marks the item as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        when (item.itemId) {
            R.id.previous_requests -> {
                // The flag is passed as the "show_previous_requests" extra to the opened activity.
                startActivity<PreviousRidesActivity>("show_previous_requests" to true)
            }

            R.id.terminated_rides -> {
                startActivity<CallCenterTerminatedRidesActivity>()
            }
            R.id.timed_out_rides -> {
                startActivity<CallCenterTimedOutRidesActivity>()
            }
            R.id.menu_settings -> {
                startActivity<SettingsActivity>()
            }
            R.id.nav_about -> {
                startActivity<AboutActivity>()
            }
            R.id.menu_promo -> {
                rideRequestingPresenter.onPromoButtonClicked()
            }
            R.id.menu_notifications -> {
                startActivity<NotificationsActivity>()
            }
            R.id.profile -> {
                startActivity<PaymentHistoryActivity>()
            }

        }

        findViewById<DrawerLayout>(R.id.drawer_layout).apply {
            if (isDrawerOpen(GravityCompat.START)) {
                closeDrawer(GravityCompat.START)
            }
        }

        return true
    }

    /**
     * Clears all persisted state first, then finishes this screen before opening registration.
     */
    private fun logout() {
        GlobalFactory.getPersistentGlobalState().deleteAll()
        val intent = Intent(this, RegistrationActivity::class.java)
        finish()
        startActivity(intent)
    }

    /**
     * Exposed getters. The presenter receives getInteractor and getPromoCodeInterator as
     * references, so the interactors are created only when the presenter first calls them.
     */
    fun getPresenter() = rideRequestingPresenter
    fun getInteractor() = rideRequestingInteractor
    fun getPromoCodeInterator() = promoCodeInteractor

    /**
     * Safe calls skip items missing from the menu, so a layout without them does not crash.
     */
    fun updateCallCenterMenuItems(showItems: Boolean) {
        navigationView.menu.findItem(R.id.timed_out_rides)?.isVisible = showItems
        navigationView.menu.findItem(R.id.terminated_rides)?.isVisible = showItems
    }

    /**
     * Wraps the base context so every view inflated by this activity passes through ViewPump's
     * interceptors.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }
}
