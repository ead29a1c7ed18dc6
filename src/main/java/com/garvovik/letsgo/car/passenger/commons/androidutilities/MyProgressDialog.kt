/*
 * Keeps one shared indeterminate progress dialog that the user cannot cancel. setMessageAndContext
 * replaces it, show displays it, and dismiss hides it only while it is showing.
 */
package com.garvovik.letsgo.car.passenger.commons.androidutilities

import android.app.ProgressDialog
import android.content.Context

object MyProgressDialog {

    private var onlyProgressDialog: ProgressDialog? = null
    private val TAG = MyProgressDialog::class.java.simpleName

    fun setMessageAndContext(message: String, context: Context) {
        MyLog.d(TAG, "setMessageAndContext of MyProgressDialog")
        // Dismiss the previous dialog only if it is still showing
        onlyProgressDialog?.let {
            if (!it.isShowing)
                null
            else
                it
        }?.dismiss()
        // The old instance is dropped even if it was not showing, so each call builds a new dialog
        // bound to the newest context.
        onlyProgressDialog = ProgressDialog(context)
        onlyProgressDialog!!.isIndeterminate = true
        onlyProgressDialog!!.setCancelable(false)
        onlyProgressDialog!!.setMessage(message)

    }

    fun dismiss() {
        MyLog.d(TAG, "dismissing MyProgressDialog")
        if (onlyProgressDialog == null || !(onlyProgressDialog?.isShowing ?: false)) {
            MyLog.d(TAG, "MyProgressDialog is null")
        } else onlyProgressDialog?.dismiss()
    }


    fun show() {
        // Throws if setMessageAndContext has not run yet, because the field starts as null.
        onlyProgressDialog!!.show()
    }

}
