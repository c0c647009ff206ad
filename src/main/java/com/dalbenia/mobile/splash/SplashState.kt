/*
 * Models the splash screen as idle, running with a progress fraction, or complete.
 */
package com.dalbenia.mobile.splash

sealed interface SplashState {
    data object Idle : SplashState
    data class Running(val progress: Float) : SplashState
    data object Complete : SplashState
}
