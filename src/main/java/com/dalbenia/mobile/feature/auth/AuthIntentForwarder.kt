/*
 * Adapts the view model to a plain intent callback, passing each intent to onIntent unchanged.
 */
package com.dalbenia.mobile.feature.auth

import com.dalbenia.mobile.feature.auth.state.AuthIntent

internal class AuthIntentForwarder(
    private val viewModel: AuthFlowViewModel,
) : (AuthIntent) -> Unit {
    override fun invoke(intent: AuthIntent) = viewModel.onIntent(intent)
}
