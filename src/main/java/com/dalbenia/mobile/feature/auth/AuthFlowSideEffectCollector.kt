/*
 * Turns one-off auth side effects into UI actions: navigation calls the success callback, and a
 * toast message shows in the snackbar.
 */
package com.dalbenia.mobile.feature.auth

import androidx.compose.material3.SnackbarHostState
import com.dalbenia.mobile.feature.auth.state.AuthSideEffect
import kotlinx.coroutines.flow.FlowCollector

internal class AuthFlowSideEffectCollector(
    private val onAuthSuccess: () -> Unit,
    private val snackbarHostState: SnackbarHostState,
) : FlowCollector<AuthSideEffect> {
    override suspend fun emit(value: AuthSideEffect) {
        // The when has no else branch, so every new AuthSideEffect subtype must be handled here
        // before this compiles.
        when (value) {
            AuthSideEffect.NavigateToHome -> onAuthSuccess()
            is AuthSideEffect.ShowToast -> snackbarHostState.showSnackbar(value.message)
        }
    }
}
