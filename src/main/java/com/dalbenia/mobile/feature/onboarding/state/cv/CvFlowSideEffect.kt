/*
 * Sealed outcomes of the CV flow: completion with recommended route ids, or exit.
 */
package com.dalbenia.mobile.feature.onboarding.state.cv

sealed interface CvFlowSideEffect {
    data class Completed(val recommendedRouteIds: List<String>) : CvFlowSideEffect

    data object ExitFlow : CvFlowSideEffect
}
