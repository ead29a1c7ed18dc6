/*
 * Runs one callback whether the showcase is dismissed or skipped, and ignores the id passed to
 * either.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import me.toptas.fancyshowcase.listener.DismissListener

class ShowCaseDismissListener(
    private val onDismissed: () -> Unit
) : DismissListener {
    override fun onDismiss(id: String) {
        onDismissed.invoke()
    }

    override fun onSkipped(id: String) {
        onDismissed.invoke()
    }
}
