@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package com.garvovik.letsgo.car.passenger.track

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Resumes dismissLoadingDialog after a suspension, with spilled0 holding one value across it.
 */
internal class DismissLoadingDialogContinuation(val presenter: TrackRidePresenter, completion: Continuation<Any?>?) :
  ContinuationImpl(completion) {
  var spilled0: Any? = null
  /**
   * The sign bit is a resume flag, so the low bits give the step.
   */
  var label: Int = 0
  var result: Any? = null


  // Re-enters dismissLoadingDialog with this continuation; the sign bit of label marks the call as a resume
  override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result.value
    label = label or 0x80000000.toInt()
    return (TrackRidePresenter::dismissLoadingDialog as Function2<TrackRidePresenter, Continuation<Any?>, Any?>)(presenter, this)
  }
}
