package com.garvovik.letsgo.car.passenger.commons.update

import com.garvovik.letsgo.car.passenger.commons.GlobalFactory
import com.garvovik.letsgo.car.passenger.commons.makeNetworkCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Asks the server whether this app version may still be used. Status 1: outdated, but the user
 * may go on; status 2: outdated and blocked; any other status, or a failed check, shows nothing.
 */
class VersionCodePresenter(private val view: VersionCodeView) {
    fun checkVersionCode(versionCode: Int) {
        makeNetworkCall {
            val status = GlobalFactory.getServerCaller().checkVersionCode(versionCode).status
            withContext(Dispatchers.Main) {
                when (status) {
                    OUTDATED_PERMISSIVE -> view.showAppIsOutdated(true)
                    OUTDATED_BLOCKED -> view.showAppIsOutdated(false)
                }
            }
        }
    }

    companion object {
        const val OUTDATED_PERMISSIVE = 1
        const val OUTDATED_BLOCKED = 2
    }
}
