/*
 * Logs the user out by deleting all persisted global state and reopening registration on a fresh
 * task.
 */
package com.garvovik.letsgo.car.passenger.commons.androidutilities

import android.app.Activity
import android.content.Intent

import com.garvovik.letsgo.car.passenger.commons.GlobalFactory
import com.garvovik.letsgo.car.passenger.registration.RegistrationActivity

fun logout(activity: Activity) {
    GlobalFactory.getPersistentGlobalState().deleteAll()
    val registrationIntent = Intent(activity, RegistrationActivity::class.java)
    // NEW_TASK together with CLEAR_TASK removes every existing activity, so Back cannot return to
    // screens from the logged-out session.
    registrationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    registrationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
    activity.finish()
    activity.startActivity(registrationIntent)
}
