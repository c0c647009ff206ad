/*
 * Wraps the view model as a plain function, passing each intent straight to onIntent.
 */
package com.dalbenia.mobile.feature.home

import com.dalbenia.mobile.feature.home.state.HomeIntent

internal class HomeIntentForwarder(
    private val viewModel: HomeViewModel
) : (HomeIntent) -> Unit {
    override fun invoke(intent: HomeIntent) {
        viewModel.onIntent(intent)
    }
}
