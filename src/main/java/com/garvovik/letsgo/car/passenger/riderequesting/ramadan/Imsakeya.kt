/*
 * Holds a fixed, in-memory prayer timetable with one ImsakeyaEntry per calendar day from 15 May to
 * 15 June 2018, 32 entries in all, listed in date order with no gaps or repeats. Each entry pairs
 * a day, month and year with five zero-padded 24-hour "HH:mm" strings, so any reader must parse
 * them before comparing or scheduling. Nothing here looks up an entry by date or computes a time;
 * a caller has to scan the list itself.
 */
package com.garvovik.letsgo.car.passenger.riderequesting.ramadan

class Imsakeya {
    /**
     * Each Imsakeya instance builds its own list, and the list is a mutable ArrayList, so adding
     * or removing entries changes only that instance. Months are 1-based: month 5 runs to day 31,
     * which fits May but could not be a 0-based June. A date outside 15 May to 15 June 2018 has no
     * entry.
     */
    val imsakeya: ArrayList<ImsakeyaEntry> = arrayListOf(
            ImsakeyaEntry(15, 5, 2018, "04:01", "11:46", "15:02", "18:12", "19:42"),
            ImsakeyaEntry(16, 5, 2018, "04:01", "11:46", "15:02", "18:12", "19:42"),
            ImsakeyaEntry(17, 5, 2018, "04:00", "11:46", "15:03", "18:12", "19:42"),
            ImsakeyaEntry(18, 5, 2018, "04:00", "11:46", "15:03", "18:13", "19:43"),
            ImsakeyaEntry(19, 5, 2018, "03:59", "11:46", "15:04", "18:13", "19:43"),
            ImsakeyaEntry(20, 5, 2018, "03:59", "11:46", "15:04", "18:13", "19:43"),
            ImsakeyaEntry(21, 5, 2018, "03:59", "11:46", "15:05", "18:14", "19:44"),
            ImsakeyaEntry(22, 5, 2018, "03:58", "11:46", "15:05", "18:14", "19:44"),
            ImsakeyaEntry(23, 5, 2018, "03:58", "11:47", "15:06", "18:14", "19:44"),
            ImsakeyaEntry(24, 5, 2018, "03:58", "11:47", "15:06", "18:15", "19:45"),
            ImsakeyaEntry(25, 5, 2018, "03:57", "11:47", "15:07", "18:15", "19:45"),
            ImsakeyaEntry(26, 5, 2018, "03:57", "11:47", "15:07", "18:15", "19:45"),
            ImsakeyaEntry(27, 5, 2018, "03:57", "11:47", "15:08", "18:16", "19:46"),
            ImsakeyaEntry(28, 5, 2018, "03:57", "11:47", "15:08", "18:16", "19:46"),
            ImsakeyaEntry(29, 5, 2018, "03:57", "11:47", "15:09", "18:16", "19:46"),
            ImsakeyaEntry(30, 5, 2018, "03:56", "11:47", "15:09", "18:17", "19:47"),
            ImsakeyaEntry(31, 5, 2018, "03:56", "11:47", "15:09", "18:17", "19:47"),
            ImsakeyaEntry(1, 6, 2018, "03:56", "11:48", "15:10", "18:17", "19:47"),
            ImsakeyaEntry(2, 6, 2018, "03:56", "11:48", "15:10", "18:18", "19:48"),
            ImsakeyaEntry(3, 6, 2018, "03:56", "11:48", "15:11", "18:18", "19:48"),
            ImsakeyaEntry(4, 6, 2018, "03:56", "11:48", "15:11", "18:18", "19:48"),
            ImsakeyaEntry(5, 6, 2018, "03:56", "11:48", "15:12", "18:19", "19:49"),
            ImsakeyaEntry(6, 6, 2018, "03:56", "11:48", "15:12", "18:19", "19:49"),
            ImsakeyaEntry(7, 6, 2018, "03:56", "11:49", "15:12", "18:19", "19:49"),
            ImsakeyaEntry(8, 6, 2018, "03:56", "11:49", "15:13", "18:20", "19:50"),
            ImsakeyaEntry(9, 6, 2018, "03:56", "11:49", "15:13", "18:20", "19:50"),
            ImsakeyaEntry(10, 6, 2018, "03:56", "11:49", "15:13", "18:20", "19:50"),
            ImsakeyaEntry(11, 6, 2018, "03:56", "11:49", "15:14", "18:20", "19:50"),
            ImsakeyaEntry(12, 6, 2018, "03:56", "11:50", "15:14", "18:21", "19:51"),
            ImsakeyaEntry(13, 6, 2018, "03:56", "11:50", "15:14", "18:21", "19:51"),
            ImsakeyaEntry(14, 6, 2018, "03:56", "11:50", "15:15", "18:21", "19:51"),
            ImsakeyaEntry(15, 6, 2018, "03:56", "11:50", "15:15", "18:21", "19:51"))
}
