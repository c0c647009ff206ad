/*
 * Drives a quick onboarding form through the PuntoPartida, PerfilOperativo and TuEnfoque steps and
 * then a Submitting step, with all screen data held in one MutableStateFlow that every handler
 * changes through update. UI events enter through onIntent; field setters edit formData and drop
 * that field's error, while AdvanceStep, Back and RetrySubmit move between steps. Entering a step
 * lazily loads its catalog data, and setting both specialty and identity reloads the contextual
 * tools. One-off events (exit, completion) go out through a buffered channel rather than the
 * state. Each background load keeps its Job so a newer request of the same kind cancels the older
 * one.
 */
package com.dalbenia.mobile.feature.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.common.KmpLogger
import com.dalbenia.mobile.domain.repository.CatalogRepository
import com.dalbenia.mobile.domain.repository.OnboardingRepository
import com.dalbenia.mobile.feature.onboarding.state.quick.Identity
import com.dalbenia.mobile.feature.onboarding.state.quick.QuickFlowIntent
import com.dalbenia.mobile.feature.onboarding.state.quick.QuickFlowSideEffect
import com.dalbenia.mobile.feature.onboarding.state.quick.QuickFlowStep
import com.dalbenia.mobile.feature.onboarding.state.quick.QuickFlowUiState
import com.dalbenia.mobile.feature.onboarding.state.quick.RoleMatch
import com.dalbenia.mobile.feature.onboarding.state.quick.Specialty
import com.dalbenia.mobile.feature.onboarding.state.quick.Tool
import com.dalbenia.mobile.feature.onboarding.state.quick.validateStep
import com.dalbenia.mobile.feature.onboarding.validation.Validated
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class QuickFlowViewModel(
  private val onboardingRepository: OnboardingRepository,
  private val catalogRepository: CatalogRepository,
  private val logger: KmpLogger,
) : ViewModel() {

  private val _uiState = MutableStateFlow(QuickFlowUiState())
  val uiState: StateFlow<QuickFlowUiState> = _uiState.asStateFlow()

  /**
   * Events sent while no collector is active wait in the buffer, and receiveAsFlow hands each
   * event to one collector only, so an exit or completion is not replayed after a configuration
   * change.
   */
  private val _sideEffects = Channel<QuickFlowSideEffect>(Channel.BUFFERED)
  val sideEffects: Flow<QuickFlowSideEffect> = _sideEffects.receiveAsFlow()

  /**
   * Kept so a later call can cancel the earlier coroutine: the three load functions cancel their
   * own job before relaunching, and goBack cancels submitJob.
   */
  private var rolesLoadJob: Job? = null
  private var specialtiesLoadJob: Job? = null
  private var toolsLoadJob: Job? = null
  private var submitJob: Job? = null

  /**
   * Each setter removes only its own key from errors, so a corrected field loses its message at
   * once while the other messages remain until the next validation.
   */
  fun onIntent(intent: QuickFlowIntent) {
    when (intent) {
      is QuickFlowIntent.SetExperienceLevel -> {
        _uiState.update {
          it.copy(
            formData = it.formData.copy(experienceLevel = intent.value),
            errors = it.errors - "experienceLevel",
          )
        }
      }

      is QuickFlowIntent.SetObjective -> {
        _uiState.update {
          it.copy(
            formData = it.formData.copy(objective = intent.value),
            errors = it.errors - "objective",
          )
        }
      }

      is QuickFlowIntent.ToggleProjectType -> {
        _uiState.update { state ->
          val selected = state.formData.projectTypes
          // Adds at most two project types: with {A, B} selected, toggling C leaves the set
          // unchanged, while toggling A removes it.
          val newSelection =
            if (selected.contains(intent.value)) selected - intent.value
            else if (selected.size < 2) selected + intent.value else selected
          state.copy(
            formData = state.formData.copy(projectTypes = newSelection),
            errors = state.errors - "projectTypes",
          )
        }
      }

      is QuickFlowIntent.SetSpecialty -> {
        _uiState.update {
          it.copy(
            formData = it.formData.copy(specialty = intent.slug),
            errors = it.errors - "specialty",
          )
        }
        // The setter runs first so afterSpecialtyOrIdentityChange reads the new value.
        afterSpecialtyOrIdentityChange()
      }

      is QuickFlowIntent.SetIdentity -> {
        _uiState.update {
          it.copy(
            formData = it.formData.copy(identity = intent.value),
            errors = it.errors - "identity",
          )
        }
        afterSpecialtyOrIdentityChange()
      }

      is QuickFlowIntent.ToggleTool -> {
        _uiState.update { state ->
          val selected = state.formData.tools
          // Same toggle rule as project types, but capped at three tools.
          val newSelection =
            if (selected.contains(intent.slug)) selected - intent.slug
            else if (selected.size < 3) selected + intent.slug else selected
          state.copy(
            formData = state.formData.copy(tools = newSelection),
            errors = state.errors - "tools",
          )
        }
      }

      is QuickFlowIntent.AddCustomTool -> {
        _uiState.update { state ->
          val label = intent.label.trim()
          // A trimmed label is ignored when blank, already selected or when three tools are
          // already chosen; otherwise it is stored as-is as a tool slug.
          if (label.isBlank() || state.formData.tools.contains(label) || state.formData.tools.size >= 3) {
            state
          } else {
            state.copy(
              formData = state.formData.copy(tools = state.formData.tools + label),
              errors = state.errors - "tools",
            )
          }
        }
      }

      is QuickFlowIntent.SetLearningStyle -> {
        _uiState.update {
          it.copy(
            formData = it.formData.copy(learningStyle = intent.value),
            errors = it.errors - "learningStyle",
          )
        }
      }

      QuickFlowIntent.AdvanceStep -> advanceStep()
      QuickFlowIntent.Back -> goBack()
      // Resubmits the current form data without running validateStep and without changing the
      // step.
      QuickFlowIntent.RetrySubmit -> submit()
    }
  }

  /**
   * Validates the current step against a snapshot of formData; on Invalid it stores the returned
   * errors and the step does not change.
   */
  private fun advanceStep() {
    val state = _uiState.value
    val validation = validateStep(state.currentStep, state.formData)
    if (validation is Validated.Invalid) {
      _uiState.update { it.copy(errors = validation.errors) }
      return
    }
    // Submitting maps to itself, so the submit check below runs again if this is reached from
    // Submitting and validation passes.
    val nextStep = when (state.currentStep) {
      QuickFlowStep.PuntoPartida -> QuickFlowStep.PerfilOperativo
      QuickFlowStep.PerfilOperativo -> QuickFlowStep.TuEnfoque
      QuickFlowStep.TuEnfoque -> QuickFlowStep.Submitting
      QuickFlowStep.Submitting -> QuickFlowStep.Submitting
    }
    _uiState.update { it.copy(currentStep = nextStep, errors = emptyMap()) }

    // Fetches only while the list is empty, so coming back to this step does not reload, and a
    // failed load (which leaves it empty) is retried on the next entry.
    if (nextStep == QuickFlowStep.PerfilOperativo && _uiState.value.specialties.isEmpty()) {
      loadSpecialties()
    }
    // The preview is built from the answers at this moment; once it is non-empty, later changes to
    // earlier steps do not refresh it.
    if (nextStep == QuickFlowStep.TuEnfoque && _uiState.value.rolePreview.isEmpty()) {
      loadRolePreview()
    }
    if (nextStep == QuickFlowStep.Submitting) {
      submit()
    }
  }

  /**
   * Tools depend on both choices, so nothing loads until both are set; identity is passed in and
   * specialty is read again inside loadContextualTools.
   */
  private fun afterSpecialtyOrIdentityChange() {
    val state = _uiState.value
    val specialty = state.formData.specialty
    val identity = state.formData.identity
    if (specialty != null && identity != null) {
      loadContextualTools(identity)
    }
  }

  private fun loadSpecialties() {
    specialtiesLoadJob?.cancel()
    specialtiesLoadJob = viewModelScope.launch {
      _uiState.update { it.copy(isLoadingSpecialties = true) }
      // On Failure only the loading flag is cleared, so the list stays empty and the next entry to
      // PerfilOperativo retries.
      when (val result = catalogRepository.listSpecialties()) {
        is AppResult.Success -> {
          _uiState.update {
            it.copy(
              isLoadingSpecialties = false,
              specialties = result.data.map { specialty ->
                Specialty(
                  slug = specialty.slug,
                  name = specialty.name,
                  description = specialty.description,
                )
              },
            )
          }
        }

        is AppResult.Failure -> {
          _uiState.update { it.copy(isLoadingSpecialties = false) }
        }
      }
    }
  }

  private fun loadRolePreview() {
    rolesLoadJob?.cancel()
    rolesLoadJob = viewModelScope.launch {
      _uiState.update { it.copy(isLoadingRoles = true) }
      // Read inside the coroutine, after the flag is set, so it uses the form data current at
      // launch time.
      val input = _uiState.value.formData.toInput()
      when (val result = onboardingRepository.previewRoles(input)) {
        is AppResult.Success -> {
          _uiState.update {
            it.copy(
              isLoadingRoles = false,
              rolePreview = result.data.map { preview ->
                RoleMatch(
                  slug = preview.slug,
                  name = preview.name,
                  description = preview.description,
                  matchScore = preview.score.toFloat(),
                )
              },
            )
          }
        }

        is AppResult.Failure -> {
          _uiState.update { it.copy(isLoadingRoles = false) }
        }
      }
    }
  }

  private fun loadContextualTools(identity: Identity) {
    val specialty = _uiState.value.formData.specialty ?: return
    toolsLoadJob?.cancel()
    toolsLoadJob = viewModelScope.launch {
      // The old tool list is cleared before the fetch so chips from the previous specialty or
      // identity are not shown while loading; a failed fetch yields an empty catalog list.
      _uiState.update { it.copy(isLoadingTools = true, contextualTools = emptyList()) }
      val tools = when (val ctx = catalogRepository.getSpecialtyContext(specialty, identity.slug)) {
        is AppResult.Success -> ctx.data.tools.map { Tool(it.slug, it.name) }
        is AppResult.Failure -> emptyList()
      }
      // Preserve any already-selected tool the user typed that isn't in catalog as "custom" chips.
      val selectedNotInCatalog = _uiState.value.formData.tools
        .filter { sel -> tools.none { it.slug == sel } && sel !in _uiState.value.contextualTools.map { ct -> ct.slug } }
        .map { Tool(slug = it, name = it, custom = true) }
      // Example: selected tools [figma, "My tool"] and a catalog returning [figma] give [figma, My
      // tool (custom)]; on failure every selected tool appears as a custom chip.
      _uiState.update {
        it.copy(isLoadingTools = false, contextualTools = tools + selectedNotInCatalog)
      }
    }
  }

  /**
   * From the first step Back leaves the flow; send suspends, so it runs in a coroutine.
   */
  private fun goBack() {
    val current = _uiState.value.currentStep
    when (current) {
      QuickFlowStep.PuntoPartida -> {
        viewModelScope.launch { _sideEffects.send(QuickFlowSideEffect.ExitFlow) }
      }
      QuickFlowStep.PerfilOperativo -> _uiState.update {
        it.copy(currentStep = QuickFlowStep.PuntoPartida, errors = emptyMap())
      }
      QuickFlowStep.TuEnfoque -> _uiState.update {
        it.copy(currentStep = QuickFlowStep.PerfilOperativo, errors = emptyMap())
      }
      // Cancelling the job stops its own isSubmitting update, so the flag and any error are reset
      // here before returning to the last form step.
      QuickFlowStep.Submitting -> {
        submitJob?.cancel()
        _uiState.update {
          it.copy(currentStep = QuickFlowStep.TuEnfoque, errors = emptyMap(), submitError = null, isSubmitting = false)
        }
      }
    }
  }

  /**
   * formData is captured before launch, so edits made while the request runs do not change the
   * payload; isSubmitting is set synchronously so the UI reacts before the coroutine starts.
   */
  private fun submit() {
    val input = _uiState.value.formData
    _uiState.update { it.copy(isSubmitting = true, submitError = null) }
    submitJob = viewModelScope.launch {
      // Keep the processing screen visible for at least MIN_PROCESSING_MS.
      val minDuration = launch { delay(MIN_PROCESSING_MS) }
      val result = onboardingRepository.submitQuick(input.toInput())
      minDuration.join()
      when (result) {
        is AppResult.Success -> {
          _uiState.update { it.copy(isSubmitting = false) }
          // The route ids travel in the side effect; currentStep is left as Submitting.
          _sideEffects.send(QuickFlowSideEffect.Completed(result.data.recommendedRouteIds))
        }
        is AppResult.Failure -> {
          // On failure the step stays Submitting and shows submitError, which RetrySubmit can run
          // again.
          _uiState.update { it.copy(isSubmitting = false, submitError = result.error) }
        }
      }
    }
  }

  private companion object {
    /**
     * Minimum time the processing screen stays visible, in milliseconds (3.5 s).
     */
    const val MIN_PROCESSING_MS = 3_500L
  }
}
