/*
 * Builds the terms dialog body: a vertical layout padded by 16dp on every side. It holds one 18sp
 * text line, and tapping that line opens the terms page in a browser through the fragment's
 * activity.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import android.view.ViewManager
import com.garvovik.letsgo.car.passenger.R
import org.jetbrains.anko.browse
import org.jetbrains.anko.dip
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout

class TermsViewContent(private val termsAlertBuilder: TermsAlertBuilder) : (ViewManager) -> Unit {
    override fun invoke(viewManager: ViewManager) {
        viewManager.verticalLayout {
            dip(16).let { setPadding(it, it, it, it) }
            textView {
                setText(R.string.agree_to_continue)
                textSize = 18F
                // If the fragment has no activity, the tap does nothing.
                setOnClickListener { termsAlertBuilder.fragment.activity?.browse("http://rides.example/terms") }
            }.lparams {
                bottomMargin = 4
            }

        }
    }

}
