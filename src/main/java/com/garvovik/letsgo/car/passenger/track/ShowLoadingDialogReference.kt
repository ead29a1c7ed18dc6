@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")

package com.garvovik.letsgo.car.passenger.track

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to showLoadingDialog, arity 0. invoke needs a non-null TrackRidePresenter
 * receiver.
 */
internal class ShowLoadingDialogReference(presenter: TrackRidePresenter?) :
 FunctionReferenceImpl(
  0,
  presenter,
  TrackRidePresenter::class.java,
  "showLoadingDialog",
  "showLoadingDialog()V",
  0
), Function0<Unit> {
  override fun invoke() {
    invokeOnReceiver()
  }

  fun invokeOnReceiver() {
    (receiver as TrackRidePresenter).showLoadingDialog()
  }
}
