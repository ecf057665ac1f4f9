package com.example.luntan

import androidx.compose.ui.test.junit4.ComposeTestRule
import org.junit.Assert.assertTrue

/**
 * Waits with the test clock held, one frame at a time: a single idle wait with the clock advancing
 * may run through the whole 3 s of the app's snackbar before a condition on it is read.
 */
fun ComposeTestRule.waitFrameByFrame(condition: () -> Boolean) {
    mainClock.autoAdvance = false
    val deadline = System.currentTimeMillis() + 5_000
    while (!condition()) {
        assertTrue(System.currentTimeMillis() < deadline)
        Thread.sleep(20)
        mainClock.advanceTimeByFrame()
    }
}
