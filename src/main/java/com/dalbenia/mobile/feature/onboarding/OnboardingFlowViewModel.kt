/*
 * Holds the onboarding screen state and moves it between steps in response to user intents. A
 * single state flow carries the state, and the screen reads it through its read-only view. Each
 * intent replaces only the current step. Apart from that, a collector started at construction
 * keeps the first name in sync with the signed-in user. One-time effects go through a buffered
 * channel exposed as a flow.
 */
package com.dalbenia.mobile.feature.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalbenia.mobile.common.KmpLogger
import com.dalbenia.mobile.domain.repository.AuthRepository
import com.dalbenia.mobile.feature.onboarding.state.OnboardingFlowUiState
import com.dalbenia.mobile.feature.onboarding.state.OnboardingIntent
import com.dalbenia.mobile.feature.onboarding.state.OnboardingSideEffect
import com.dalbenia.mobile.feature.onboarding.state.OnboardingStep
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the onboarding steps (Welcome → Diagnostic → Analyzing, or Welcome → Quick or Cv).
 *
 * `firstName` is hydrated reactively from the current authenticated user, so it is empty
 * until a user is available.
 */
internal class OnboardingFlowViewModel(
    authRepository: AuthRepository,
    private val logger: KmpLogger,
) : ViewModel() {

    /**
     * Updates go through update, so the step changes and the first-name changes, which run
     * concurrently, never overwrite each other's fields.
     */
    private val _uiState = MutableStateFlow(OnboardingFlowUiState())
    val uiState: StateFlow<OnboardingFlowUiState> = _uiState.asStateFlow()

    private val _sideEffects = Channel<OnboardingSideEffect>(Channel.BUFFERED)
    /**
     * receiveAsFlow hands each effect to only one collector, and a buffered effect waits until
     * someone collects it.
     */
    val sideEffects: Flow<OnboardingSideEffect> = _sideEffects.receiveAsFlow()

    init {
        viewModelScope.launch {
            // This runs until viewModelScope is cancelled. "ann lee" gives "ann", and a null user
            // gives null.
            authRepository.currentUser.collect { user ->
                _uiState.update { state ->
                    state.copy(firstName = user?.fullName?.split(" ")?.firstOrNull())
                }
            }
        }
    }

    /**
     * No intent checks the current step, so Back returns to Welcome from any step.
     */
    fun onIntent(intent: OnboardingIntent) {
        when (intent) {
            OnboardingIntent.BeginOnboarding ->
                _uiState.update { it.copy(step = OnboardingStep.Diagnostic) }

            OnboardingIntent.BeginQuick ->
                _uiState.update { it.copy(step = OnboardingStep.Quick) }

            OnboardingIntent.BeginCv ->
                _uiState.update { it.copy(step = OnboardingStep.Cv) }

            OnboardingIntent.EnterAnalyzing ->
                _uiState.update { it.copy(step = OnboardingStep.Analyzing) }

            OnboardingIntent.Back ->
                _uiState.update { it.copy(step = OnboardingStep.Welcome) }
        }
    }
}
