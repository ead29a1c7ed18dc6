/*
 * Builds an Anko alert for editing ride notes. It holds a multi-line text field prefilled with
 * notesText. Save passes the field's text to the presenter and then calls updateNote. Cancel
 * leaves the presenter untouched. The hint comes from hintContext, while the button labels come
 * from context.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import android.content.Context
import android.text.SpannableStringBuilder
import android.widget.EditText
import com.garvovik.letsgo.car.passenger.R
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.customView
import org.jetbrains.anko.editText
import org.jetbrains.anko.singleLine

class NoteEditorBuilder(
    private val context: Context,
    private val fragment: RideRequestingFragment,
    private val hintContext: Context,
    private val notesText: CharSequence?
) : (AlertBuilder<*>) -> Unit {
    override fun invoke(builder: AlertBuilder<*>) {
        // This is declared outside customView so the save handler, which runs later, can read the
        // field created inside it.
        var notes: EditText? = null

        builder.customView {
            notes = editText {
                hint = hintContext.getString(R.string.note_hint)
                text = SpannableStringBuilder(notesText)
                singleLine = false
            }
        }

        val save = context.getString(R.string.save)
        builder.positiveButton(save) {
            notes?.let {
                fragment.rideRequestingPresenter.setRideNotes(it.text.toString())
            }
            // updateNote runs even if the field was never created, using whatever notes the
            // presenter already holds.
            fragment.rideRequestingPresenter.updateNote()
        }

        val cancel = context.getString(R.string.cancel)
        builder.negativeButton(cancel) {

        }
        builder.onCancelled {
        }
    }
}
