/*
 * Builds the app's view models for the lifecycle ViewModelProvider, which cannot pass constructor
 * arguments by itself. One shared factory holds the Application, ServerCaller and
 * PersistentGlobalState, and create hands each view model the subset of these that its constructor
 * takes. getInstance creates the factory once under a lock and then returns it. Arguments passed
 * to later calls are ignored until destroyInstance clears it, after which the next call builds a
 * new factory from whatever arguments it receives.
 */
package com.garvovik.letsgo.car.passenger.commons.utils

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.garvovik.letsgo.car.passenger.commons.PersistentGlobalState
import com.garvovik.letsgo.car.passenger.commons.ServerCaller
import com.garvovik.letsgo.car.passenger.notifications.NotificationsViewModel
import com.garvovik.letsgo.car.passenger.previous_rides.DuplicateOrderViewModel
import com.garvovik.letsgo.car.passenger.previous_rides.RideDetailsViewModel
import com.garvovik.letsgo.car.passenger.profile.ProfileViewModel
import com.garvovik.letsgo.car.passenger.registration.RegistrationViewModel
import com.garvovik.letsgo.car.passenger.registration.verification.RequestVerificationCodeViewModel
import com.garvovik.letsgo.car.passenger.registration.verification.VerificationCodeViewModel
import com.garvovik.letsgo.car.passenger.riderequesting.balance.BalanceViewModel
import com.garvovik.letsgo.car.passenger.riderequesting.callcenter.CallCenterPassengerViewModel
import com.garvovik.letsgo.car.passenger.riderequesting.callcenter.GetConfigViewModel
import com.garvovik.letsgo.car.passenger.riderequesting.cartypes.CarTypesViewModel
import com.garvovik.letsgo.car.passenger.riderequesting.config.ConfigLoaderViewModel
import com.garvovik.letsgo.car.passenger.riderequesting.favorites.FavoritesViewModel
import com.garvovik.letsgo.car.passenger.riderequesting.ongoing.InMapOngoingRidesViewModel
import com.garvovik.letsgo.car.passenger.riderequesting.promo.RidePromoViewModel
import com.garvovik.letsgo.car.passenger.riderequesting.ridecompleted.RateDriverViewModel
import com.garvovik.letsgo.car.passenger.searchplace.SearchPlaceViewModel

class ViewModelFactory private constructor(private val application: Application,
                                           private val serverCaller: ServerCaller,
                                           private val persistenceManager: PersistentGlobalState):
        ViewModelProvider.NewInstanceFactory() {

    /**
     * Branches are tested top to bottom and the first match wins. isAssignableFrom is true when
     * the requested class is the listed class or one of its supertypes, so asking for a shared
     * supertype returns the first listed view model. The result is cast to T without a check, so
     * the branch and the class it constructs must stay paired.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>) =
            (when {
                modelClass.isAssignableFrom(RequestVerificationCodeViewModel::class.java) -> {
                    RequestVerificationCodeViewModel(application, serverCaller)
                }
                modelClass.isAssignableFrom(RegistrationViewModel::class.java) -> {
                    RegistrationViewModel(application, serverCaller)
                }
                modelClass.isAssignableFrom(VerificationCodeViewModel::class.java) -> {
                    VerificationCodeViewModel(application, serverCaller)
                }
                modelClass.isAssignableFrom(RidePromoViewModel::class.java) -> {
                    RidePromoViewModel(application, serverCaller)
                }
                modelClass.isAssignableFrom(BalanceViewModel::class.java) -> {
                    BalanceViewModel(application, serverCaller)
                }
                modelClass.isAssignableFrom(SearchPlaceViewModel::class.java) -> {
                    // The argument order differs between view models (compare CarTypesViewModel
                    // below) because it follows each constructor's own parameter order, not a
                    // shared one.
                    SearchPlaceViewModel(application, persistenceManager, serverCaller)
                }
                modelClass.isAssignableFrom(NotificationsViewModel::class.java) -> {
                    NotificationsViewModel(application, serverCaller)
                }
                modelClass.isAssignableFrom(CarTypesViewModel::class.java) -> {
                    CarTypesViewModel(application, serverCaller, persistenceManager)
                }
                modelClass.isAssignableFrom(GetConfigViewModel::class.java) -> {
                    GetConfigViewModel(application, serverCaller, persistenceManager)
                }
                modelClass.isAssignableFrom(CallCenterPassengerViewModel::class.java) -> {
                    CallCenterPassengerViewModel(application, serverCaller)
                }
                modelClass.isAssignableFrom(FavoritesViewModel::class.java) -> {
                    FavoritesViewModel(application, persistenceManager, serverCaller)
                }
                modelClass.isAssignableFrom(ConfigLoaderViewModel::class.java) -> {
                    ConfigLoaderViewModel(application, serverCaller)
                }
                modelClass.isAssignableFrom(InMapOngoingRidesViewModel::class.java) -> {
                    InMapOngoingRidesViewModel(application, serverCaller)
                }
                modelClass.isAssignableFrom(DuplicateOrderViewModel::class.java) -> {
                    DuplicateOrderViewModel(application, serverCaller)
                }
                modelClass.isAssignableFrom(ProfileViewModel::class.java) -> {
                    ProfileViewModel(application, serverCaller)
                }
                modelClass.isAssignableFrom(RateDriverViewModel::class.java) -> {
                    RateDriverViewModel(application, serverCaller, persistenceManager)
                }
                modelClass.isAssignableFrom(RideDetailsViewModel::class.java) -> {
                    // This is the only view model built without serverCaller; it gets just the
                    // application and the persisted state.
                    RideDetailsViewModel(application, persistenceManager)
                }

                else -> {
                    // Any class with no branch here fails at creation time, so every new view
                    // model needs its own branch.
                    throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
                }
            }) as T


    companion object {

        /**
         * Volatile makes a factory stored by one thread visible to the unlocked null check on
         * other threads.
         */
        @Volatile private var INSTANCE: ViewModelFactory? = null

        /**
         * The first check skips the lock on the common path where the factory already exists.
         */
        fun getInstance(app: Application, serverCaller: ServerCaller,
                        persistentGlobalState: PersistentGlobalState) =
                INSTANCE ?: synchronized(ViewModelFactory::class.java) {
                    // This second check inside the lock stops two threads that both saw null from
                    // creating two factories.
                    INSTANCE ?: ViewModelFactory(app, serverCaller, persistentGlobalState)
                            .also { INSTANCE = it }
                }

        /**
         * Only the reference is dropped, so view models already created keep the dependencies they
         * were given.
         */
        fun destroyInstance() {
            INSTANCE = null
        }
    }
}
