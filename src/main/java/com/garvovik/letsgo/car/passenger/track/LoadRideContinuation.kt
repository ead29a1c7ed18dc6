@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package com.garvovik.letsgo.car.passenger.track

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class LoadRideContinuation(val presenter: TrackRidePresenter, completion: Continuation<Any?>?) :
  ContinuationImpl(completion) {
  /**
   * Values that loadRide keeps across a suspension point.
   */
  var spilled0: Any? = null
  var spilled1: Any? = null
  /**
   * The sign bit marks a resume, and the lower bits give the step to continue from.
   */
  var label: Int = 0
  var result: Any? = null


  // Re-enters loadRide with this continuation; the sign bit of label marks the call as a resume
  override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result.value
    label = label or 0x80000000.toInt()
    // The argument is null on resume, so the resumed call reads its state from this continuation.
    return (TrackRidePresenter::loadRide as Function3<TrackRidePresenter, Any?, Continuation<Any?>, Any?>)(presenter, null, this)
  }
}
