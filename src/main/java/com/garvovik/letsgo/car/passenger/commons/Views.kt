package com.garvovik.letsgo.car.passenger.commons

import android.view.View

private fun setVisibility(visibility: Int, views: Array<out View?>) = views.forEach { it?.visibility = visibility }

fun makeVisible(vararg views: View?) = setVisibility(View.VISIBLE, views)

fun makeGone(vararg views: View?) = setVisibility(View.GONE, views)

fun makeInvisible(vararg views: View?) = setVisibility(View.INVISIBLE, views)

/** Shows this view and the others. */
fun View.makeVisible(vararg others: View?) = setVisibility(View.VISIBLE, arrayOf(this, *others))

/** Hides this view and the others, taking no room. */
fun View.makeGone(vararg others: View?) = setVisibility(View.GONE, arrayOf(this, *others))
