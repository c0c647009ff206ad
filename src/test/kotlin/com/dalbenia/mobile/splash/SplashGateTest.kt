/*
 * Checks when SplashGate lets its content enter, with the Compose test clock moved by hand. Each
 * test starts the gate through startGate and then looks for the "Inicio" text, which the content
 * draws only while LocalScreenEntranceReady is true. The time windows bracket the entrance:
 * between 1400 and 1700 ms with full motion, and by 700 ms with reduced motion. When a 3000 ms
 * bootstrap outlasts the splash, the entrance falls between 2000 and 3200 ms.
 */
package com.dalbenia.mobile.splash

import androidx.compose.material3.Text
import androidx.compose.ui.test.junit4.createComposeRule
import com.dalbenia.mobile.testing.ComposeHost
import androidx.compose.ui.test.onNodeWithText
import com.dalbenia.mobile.common.FixedAppClock
import com.dalbenia.mobile.common.PlatformAccessibility
import com.dalbenia.mobile.designsystem.components.LocalScreenEntranceReady
import kotlin.time.Instant
import kotlinx.coroutines.delay
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplashGateTest {
    /**
     * Order 0 runs first, so the host activity is registered with Robolectric before the compose
     * rule at order 1 launches it.
     */
    @get:Rule(order = 0)
    val activity = ComposeHost()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    /** The gate as the app starts it; its content shows "Inicio" once entrance is signalled. */
    private fun startGate(reducedMotion: Boolean, bootstrap: suspend () -> Unit) {
        val accessibility = object : PlatformAccessibility {
            override val reducedMotionEnabled = reducedMotion
        }
        val controller = SplashController(FixedAppClock(Instant.fromEpochMilliseconds(0)), accessibility)
        // With auto-advance off, frames and delays move only on advanceTimeBy, so the times the
        // tests assert are exact.
        compose.mainClock.autoAdvance = false
        compose.setContent {
            SplashGate(controller, accessibility, bootstrap) {
                if (LocalScreenEntranceReady.current) Text("Inicio")
            }
        }
    }

    @Test
    fun contentEntersAfterTheSplashAndTheBootstrap() {
        var booted = false
        startGate(reducedMotion = false) { booted = true }
        compose.mainClock.advanceTimeBy(1400)
        compose.onNodeWithText("Inicio").assertDoesNotExist()
        compose.mainClock.advanceTimeBy(300)
        compose.onNodeWithText("Inicio").assertExists()
        assertTrue(booted)
    }

    @Test
    fun reducedMotionShortensTheSplash() {
        startGate(reducedMotion = true) {}
        compose.mainClock.advanceTimeBy(700)
        compose.onNodeWithText("Inicio").assertExists()
    }

    @Test
    fun aSlowBootstrapHoldsTheSplash() {
        startGate(reducedMotion = true) { delay(3000) }
        compose.mainClock.advanceTimeBy(2000)
        compose.onNodeWithText("Inicio").assertDoesNotExist()
        compose.mainClock.advanceTimeBy(1200)
        compose.onNodeWithText("Inicio").assertExists()
    }
}
