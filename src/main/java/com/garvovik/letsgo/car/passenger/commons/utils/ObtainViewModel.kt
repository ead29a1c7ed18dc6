/*
 * Gets view models scoped to an activity: ViewModelProvider returns the instance already stored
 * for that activity and class, and asks the shared factory to build one only when none is stored.
 */
package com.garvovik.letsgo.car.passenger.commons.utils

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garvovik.letsgo.car.passenger.commons.GlobalFactory

/** The activity-scoped view model of the given class, built by the shared ViewModelFactory. */
fun <T : ViewModel> AppCompatActivity.obtainViewModel(viewModelClass: Class<T>): T =
        ViewModelProvider(this, ViewModelFactory.getInstance(application,
                GlobalFactory.getServerCaller(), GlobalFactory.getPersistentGlobalState())).get(viewModelClass)

/**
 * Renamed for Java, since its JVM signature would equal the extension's.
 */
@JvmName("obtainActivityViewModel")
fun <T : ViewModel> obtainViewModel(activity: AppCompatActivity, viewModelClass: Class<T>): T =
        activity.obtainViewModel(viewModelClass)
