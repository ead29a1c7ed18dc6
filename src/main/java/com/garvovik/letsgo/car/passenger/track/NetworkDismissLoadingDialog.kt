package com.garvovik.letsgo.car.passenger.track

/**
 * Suspending forwarder. Any exception from dismissLoadingDialog reaches the caller unchanged.
 */
internal suspend fun TrackRidePresenter.networkDismissLoadingDialog() { dismissLoadingDialog() }
