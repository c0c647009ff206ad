package com.dalbenia.mobile.splash

import com.dalbenia.mobile.common.AppClock
import com.dalbenia.mobile.common.PlatformAccessibility

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * SplashController — manages the minimum display timer for the splash screen.
 *
 * The splash stays visible for at least [effectiveTotalMs], even if the underlying
 * app initialization completes in less time. Conversely, if initialization takes
 * longer, the splash stays up until init is done.
 *
 * [run] uses `coroutineScope { }` + `launch` to run `bootstrap` and `delay(effectiveTotalMs)`
 * in parallel, then waits for ALL children to complete before returning — so the caller
 * only proceeds after both conditions are satisfied.
 *
 * [SplashState.Idle]    — initial, animation not yet started.
 * [SplashState.Running] — animation in progress.
 * [SplashState.Complete] — both timer + bootstrap done; safe to advance to main app.
 */
class SplashController(
    private val appClock: AppClock,
    private val platformAccessibility: PlatformAccessibility,
) {
    private val _state = MutableStateFlow<SplashState>(SplashState.Idle)
    val state: StateFlow<SplashState> = _state.asStateFlow()

    /**
     * Total splash duration for the current configuration.
     *
     * When [PlatformAccessibility.reducedMotionEnabled] is true, the duration is
     * shortened to 600ms. When false, the full 1520ms timeline is used.
     */
    val effectiveTotalMs: Long
        get() = if (platformAccessibility.reducedMotionEnabled) {
            // Collapsed path: shortened duration.
            600L
        } else {
            1520L
        }

    /**
     * Runs the splash min-timer and [bootstrap] in parallel, awaiting both before returning.
     *
     * @param bootstrap Suspend lambda representing app initialization work.
     *                  Defaults to no-op for non-init callers.
     */
    suspend fun run(bootstrap: suspend () -> Unit = {}) {
        // progress is set only here, to 0. Nothing in this class advances it during the run.
        _state.value = SplashState.Running(progress = 0f)

        // Run bootstrap + timer in parallel. coroutineScope() awaits all children.
        coroutineScope {
            // If bootstrap throws, coroutineScope cancels the timer and rethrows. State then stays
            // Running and Complete is never set.
            launch {
                bootstrap()
            }
            launch {
                // effectiveTotalMs is read once, when the timer starts. A later reduced-motion
                // change does not affect this run.
                delay(effectiveTotalMs)
            }
        }

        // Both children have completed — transition to Complete.
        _state.value = SplashState.Complete
    }

    /**
     * Resets state to [SplashState.Idle].
     */
    fun reset() {
        // This does not cancel a run in progress. That run still sets Complete when both children
        // finish.
        _state.value = SplashState.Idle
    }
}
