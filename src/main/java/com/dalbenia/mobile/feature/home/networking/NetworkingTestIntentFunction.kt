/*
 * Passes each test intent it receives, unchanged, to the view model's onIntent.
 */
package com.dalbenia.mobile.feature.home.networking

private class NetworkingTestIntentFunction(private val viewModel: NetworkingTestViewModel) : (NetworkingTestIntent) -> Unit {
    override fun invoke(intent: NetworkingTestIntent) {
        viewModel.onIntent(intent)
    }
}
