/*
 * Collects the view model's side effects into a HomeSideEffectHandler bound to that same view
 * model.
 */
package com.dalbenia.mobile.feature.home

internal class HomeSideEffectCollector(
    private val viewModel: HomeViewModel
) {
    suspend fun start() {
        viewModel.sideEffects.collect(HomeSideEffectHandler(viewModel))
    }
}
