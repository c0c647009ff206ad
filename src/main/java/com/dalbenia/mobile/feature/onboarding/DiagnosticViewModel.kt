/*
 * Drives the onboarding diagnostic questionnaire as a small state machine fed by DiagnosticIntent
 * values. Option picks and step moves go through onIntent into an immutable DiagnosticUiState held
 * in a StateFlow, while one-shot navigation events (exit, completion) go out through a buffered
 * channel. When Advance is sent on the last step, the whole question set is turned into a
 * SummitOnboardingInput and submitted with transient retries. Whatever the submission outcome,
 * Completed is then emitted, so the user always leaves the flow.
 */
package com.dalbenia.mobile.feature.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.common.KmpLogger
import com.dalbenia.mobile.common.PlatformInfo
import com.dalbenia.mobile.domain.error.retryTransient
import com.dalbenia.mobile.domain.repository.OnboardingRepository
import com.dalbenia.mobile.domain.repository.SummitAnswerInput
import com.dalbenia.mobile.domain.repository.SummitOnboardingInput
import com.dalbenia.mobile.domain.repository.SummitSelectionInput
import com.dalbenia.mobile.feature.onboarding.state.diagnostic.DiagnosticIntent
import com.dalbenia.mobile.feature.onboarding.state.diagnostic.DiagnosticSideEffect
import com.dalbenia.mobile.feature.onboarding.state.diagnostic.DiagnosticUiState
import com.dalbenia.mobile.feature.onboarding.state.diagnostic.SUMMIT_DIAGNOSTIC
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Owns the onboarding diagnostic questionnaire: which option is selected per question, the current
 * step, and submission of the whole answer set to the backend once it's finished.
 */
class DiagnosticViewModel(
    private val onboardingRepository: OnboardingRepository,
    private val platformInfo: PlatformInfo,
    private val appVersion: String,
    private val logger: KmpLogger,
) : ViewModel() {

    /**
     * Each change replaces the whole state with a copy, so collectors always see one consistent
     * snapshot.
     */
    private val _uiState = MutableStateFlow(DiagnosticUiState())
    val uiState: StateFlow<DiagnosticUiState> = _uiState.asStateFlow()

    /**
     * Side effects are single-delivery events: receiveAsFlow hands each one to a single collector.
     * Buffering lets sends finish without waiting for the UI to collect.
     */
    private val _sideEffects = Channel<DiagnosticSideEffect>(Channel.BUFFERED)
    val sideEffects: Flow<DiagnosticSideEffect> = _sideEffects.receiveAsFlow()

    /**
     * Set when submission starts on the last step, so repeated Advance taps there launch only one
     * submission.
     */
    private var isSubmitting = false

    fun onIntent(intent: DiagnosticIntent) {
        when (intent) {
            is DiagnosticIntent.SelectOption -> _uiState.update { current ->
                val question = current.currentQuestion
                val selected = current.selectedFor(question.id)
                // For a multi question with {a, b} chosen, tapping c builds the ordered set {a, b,
                // c}, and takeLast(2) keeps {b, c}. Tapping a value that is already chosen removes
                // it instead.
                val updated = if (question.multi) {
                    if (intent.value in selected) {
                        selected - intent.value
                    } else {
                        // Cap at 2 selections for multi questions, dropping the oldest pick.
                        (selected + intent.value).toList().takeLast(2).toSet()
                    }
                } else {
                    // Single-choice questions replace any earlier pick with the tapped value.
                    setOf(intent.value)
                }
                current.copy(
                    selections = current.selections + (question.id to updated),
                )
            }
            DiagnosticIntent.Advance -> {
                val current = _uiState.value
                // Advance is ignored until the state reports the current step can continue.
                if (!current.canContinue) return
                if (current.isLast) {
                    if (isSubmitting) return
                    isSubmitting = true
                    submitAndComplete(current)
                } else {
                    // Steps before the last only move forward in the state; nothing is sent to the
                    // backend until the final step.
                    _uiState.update { it.copy(currentStep = it.currentStep + 1) }
                }
            }
            DiagnosticIntent.Back -> {
                val current = _uiState.value
                if (current.currentStep == 0) {
                    // send is a suspending call, so it is launched in viewModelScope; Back on the
                    // first step asks the UI to leave rather than going below step 0.
                    viewModelScope.launch { _sideEffects.send(DiagnosticSideEffect.ExitFlow) }
                } else {
                    _uiState.update { it.copy(currentStep = it.currentStep - 1) }
                }
            }
        }
    }

    private fun submitAndComplete(current: DiagnosticUiState) {
        viewModelScope.launch {
            try {
                val input = buildInput(current)
                when (val result = retryTransient { onboardingRepository.submitSummit(input) }) {
                    is AppResult.Failure ->
                        // Submission is best-effort - even if it fails, let the user through.
                        logger.warn("Summit onboarding submit failed: ${result.error}", tag = TAG)
                    else -> Unit
                }
            } catch (e: Throwable) {
                // Best-effort: never trap the user on the diagnostic - complete regardless of outcome.
                logger.warn("Summit onboarding submit threw", throwable = e, tag = TAG)
            } finally {
                // Runs after success, a Failure result or a thrown exception alike, so completion
                // is always signalled.
                _sideEffects.send(DiagnosticSideEffect.Completed)
            }
        }
    }

    /**
     * Walks every question in SUMMIT_DIAGNOSTIC, not only the answered ones. Each option is
     * reported with a selected flag, so an unanswered question is sent with all flags false.
     */
    private fun buildInput(current: DiagnosticUiState): SummitOnboardingInput {
        val answers = SUMMIT_DIAGNOSTIC.map { question ->
            val selected = current.selectedFor(question.id)
            SummitAnswerInput(
                questionId = question.id,
                questionLabel = question.question,
                type = if (question.multi) "multi" else "single",
                selections = question.options.map { option ->
                    SummitSelectionInput(
                        value = option.value,
                        label = option.label,
                        selected = option.value in selected,
                    )
                },
            )
        }
        // Adds the fixed version and flow tags, plus device and app details, to the answers.
        return SummitOnboardingInput(
            version = SUMMIT_VERSION,
            flow = SUMMIT_FLOW,
            answers = answers,
            platform = platformInfo.osName,
            deviceModel = platformInfo.deviceModel,
            osVersion = platformInfo.osVersion,
            appVersion = appVersion,
        )
    }

    /**
     * TAG labels log lines, and the other two constants identify the questionnaire in the
     * submitted payload.
     */
    private companion object {
        const val TAG = "DiagnosticVM"
        const val SUMMIT_VERSION = "summit-mobile-2026-06"
        const val SUMMIT_FLOW = "diagnostic"
    }
}
