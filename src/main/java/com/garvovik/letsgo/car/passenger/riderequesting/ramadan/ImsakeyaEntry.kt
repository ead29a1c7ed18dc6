/*
 * One day's timetable row: calendar day, 1-based month and year, then five prayer times as "HH:mm"
 * text.
 */
package com.garvovik.letsgo.car.passenger.riderequesting.ramadan

class ImsakeyaEntry(val day: Int,
                    val month: Int,
                    val year: Int,
                    val fajr: String,
                    val zohr: String,
                    val asr: String,
                    val maghrib: String,
                    val isha: String)
