package com.dalbenia.mobile.feature.auth.state

/**
 * One-shot effects of the auth flow. The screen handles the two families (NavigateSuccess,
 * ShowMessage); AuthFlowSideEffectCollector handles their cases (NavigateToHome, ShowToast).
 */
sealed interface AuthSideEffect {
    sealed interface NavigateSuccess : AuthSideEffect

    data object NavigateToHome : NavigateSuccess

    sealed interface ShowMessage : AuthSideEffect {
        val message: String
    }

    data class ShowToast(override val message: String) : ShowMessage
}
