package com.quanerix

import com.quanerix.core.minutesToHHmm
import com.quanerix.core.overlaps
import com.quanerix.core.sha256
import com.quanerix.core.weekStartMonday
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.LocalDate

/**
 * Unit checks of the date, time, overlap and hash helpers, run without the app or a screen.
 */
class RulesTest {
    @Test
    fun weekStartsOnMonday() {
        val monday = LocalDate.of(2026, 12, 14)
        // A Monday maps to itself, and the Thursday and Sunday after it map back to it, so weeks
        // run Monday to Sunday.
        assertEquals(monday, weekStartMonday(monday))
        assertEquals(monday, weekStartMonday(LocalDate.of(2026, 12, 17)))
        assertEquals(monday, weekStartMonday(LocalDate.of(2026, 12, 20)))
    }

    @Test
    fun minutesPrintAsHoursAndMinutes() {
        assertEquals("00:00", minutesToHHmm(0))
        assertEquals("10:05", minutesToHHmm(605))
        // Hours don't wrap at 24: 1500 minutes print as 25:00.
        assertEquals("25:00", minutesToHHmm(1500))
    }

    @Test
    fun overlapIsStrictSoTouchingEndsPass() {
        assertTrue(overlaps(600, 900, 720, 1000))
        assertTrue(overlaps(600, 900, 650, 700))
        // Ranges that meet at 720 don't overlap in either order, while one range inside another
        // does.
        assertFalse(overlaps(600, 720, 720, 900))
        assertFalse(overlaps(720, 900, 600, 720))
    }

    @Test
    fun passwordHashIsTheHexSha256() {
        // The digest is expected as lowercase hex.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", "abc".sha256())
    }
}
