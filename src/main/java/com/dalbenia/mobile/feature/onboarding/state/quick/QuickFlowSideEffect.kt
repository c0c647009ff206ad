/*
 * One-off outcomes of the quick flow: leaving it, or finishing with recommended route ids.
 */
package com.dalbenia.mobile.feature.onboarding.state.quick

sealed interface QuickFlowSideEffect {

    data object ExitFlow : QuickFlowSideEffect

    data class Completed(
        val recommendedRouteIds: List<String>,
    ) : QuickFlowSideEffect
}
