/*
 * Closed set of one-off home screen effects: open a route, whose cluster id may be null, or show a
 * coming-soon label.
 */
package com.dalbenia.mobile.feature.home.state

sealed interface HomeSideEffect {
    data class OpenRoute(val clusterId: String?) : HomeSideEffect
    data class ComingSoon(val label: String) : HomeSideEffect
}
