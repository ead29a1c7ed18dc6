/*
 * Shown an outdated app; isPermissive says whether the user may continue.
 */
package com.garvovik.letsgo.car.passenger.commons.update

interface VersionCodeView {
    fun showAppIsOutdated(isPermissive: Boolean)
}
