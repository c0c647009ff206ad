/*
 * Passes each profile intent it receives, unchanged, to the view model's onIntent.
 */
package com.dalbenia.mobile.feature.home.networking

private class NetworkingProfileIntentFunction(
    private val viewModel: NetworkingProfileViewModel,
) : (NetworkingProfileIntent) -> Unit {
    override fun invoke(intent: NetworkingProfileIntent) {
        viewModel.onIntent(intent)
    }
}
