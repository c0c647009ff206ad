/*
 * Reacts to home side effects by feeding intents back into the view model, turning an OpenRoute
 * effect into a Ruta tab selection.
 */
package com.dalbenia.mobile.feature.home

import com.dalbenia.mobile.feature.home.state.HomeIntent
import com.dalbenia.mobile.feature.home.state.HomeSideEffect
import com.dalbenia.mobile.feature.home.state.HomeTab
import kotlinx.coroutines.flow.FlowCollector

internal class HomeSideEffectHandler(
    private val viewModel: HomeViewModel
) : FlowCollector<HomeSideEffect> {
    override suspend fun emit(value: HomeSideEffect) {
        // Every other side effect type is ignored.
        if (value is HomeSideEffect.OpenRoute) {
            viewModel.onIntent(HomeIntent.SelectTab(HomeTab.Ruta))
        }
    }
}
