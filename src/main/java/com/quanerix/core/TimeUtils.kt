package com.quanerix.core

import java.time.LocalDate
import java.time.temporal.WeekFields

/**
 * Week = Monday .. Sunday ("lundi à dimanche").
 * Uses ISO WeekFields so FR locale is not mandatory.
 */
fun weekStartMonday(date: LocalDate): LocalDate {
    val wf = WeekFields.ISO
    val dow = date.get(wf.dayOfWeek()) // Monday=1..Sunday=7
    // ISO day-of-week runs Monday=1 to Sunday=7, so subtracting dow-1 lands on Monday; a Sunday
    // (7) steps back six days.
    return date.minusDays((dow - 1).toLong())
}

fun weekDatesMondayToSunday(anyDateInWeek: LocalDate): List<LocalDate> {
    val monday = weekStartMonday(anyDateInWeek)
    return (0..6).map { monday.plusDays(it.toLong()) }
}

fun toMinutes(hour: Int, minute: Int): Int = hour * 60 + minute

fun minutesToHHmm(min: Int): String {
    // Integer division and remainder assume a non-negative count; 605 gives "10:05", and values of
    // 1440 or more print hours past 24.
    val h = min / 60
    val m = min % 60
    return "%02d:%02d".format(h, m)
}

/**
 * Half-open intervals [newStart, newEnd) and [oldStart, oldEnd).
 * Allows: newStart == oldEnd (suite), newEnd == oldStart (avant).
 */
fun overlaps(newStart: Int, newEnd: Int, oldStart: Int, oldEnd: Int): Boolean {
    // Touching intervals do not overlap: new [600, 720) against old [720, 900) is false because
    // 600 < 900 but 720 > 720 fails.
    return newStart < oldEnd && newEnd > oldStart
}
