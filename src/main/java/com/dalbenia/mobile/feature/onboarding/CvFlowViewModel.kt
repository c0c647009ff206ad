/*
 * Runs a CV onboarding flow through the steps Upload, Analyzing, ProfileReview, Objective and
 * Submitting. The screen sends intents to onIntent, and each one either edits the single
 * MutableStateFlow or starts one of three coroutine jobs: analysis, tool search and submission.
 * Each job is cancelled before it is replaced, so only the latest run can write its result. A file
 * selection starts analysis after a short delay. A successful extraction fills the form, and the
 * chosen objective leads to submitCv. One-time events such as leaving the flow or finishing it go
 * out through a buffered channel instead of the state.
 */
package com.dalbenia.mobile.feature.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.common.KmpLogger
import com.dalbenia.mobile.domain.model.CvExtraction
import com.dalbenia.mobile.domain.model.CvTool
import com.dalbenia.mobile.domain.repository.CatalogRepository
import com.dalbenia.mobile.domain.repository.CvFlowDomainInput
import com.dalbenia.mobile.domain.repository.CvFlowInput
import com.dalbenia.mobile.domain.repository.CvFlowToolInput
import com.dalbenia.mobile.domain.repository.OnboardingRepository
import com.dalbenia.mobile.feature.onboarding.platform.PickedFile
import com.dalbenia.mobile.feature.onboarding.platform.cvMimeTypes
import com.dalbenia.mobile.feature.onboarding.state.cv.CvFlowFormData
import com.dalbenia.mobile.feature.onboarding.state.cv.CvFlowIntent
import com.dalbenia.mobile.feature.onboarding.state.cv.CvFlowSideEffect
import com.dalbenia.mobile.feature.onboarding.state.cv.CvFlowStep
import com.dalbenia.mobile.feature.onboarding.state.cv.CvFlowUiState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update

class CvFlowViewModel(
    private val onboardingRepository: OnboardingRepository,
    private val catalogRepository: CatalogRepository,
    private val logger: KmpLogger,
) : ViewModel() {

    /**
     * Every change goes through update, which applies the lambda to the current value atomically,
     * so concurrent coroutines do not overwrite each other's fields.
     */
    private val _uiState = MutableStateFlow(CvFlowUiState())
    val uiState: StateFlow<CvFlowUiState> = _uiState.asStateFlow()

    /**
     * The buffered channel lets events queue when nothing is collecting, and receiveAsFlow hands
     * each event to only one collector.
     */
    private val _sideEffects = Channel<CvFlowSideEffect>(Channel.BUFFERED)
    val sideEffects: Flow<CvFlowSideEffect> = _sideEffects.receiveAsFlow()

    /**
     * These handles exist only so that a new analysis, search or submission can cancel the one
     * still running.
     */
    private var analysisJob: Job? = null
    private var searchJob: Job? = null
    private var submitJob: Job? = null

    fun onIntent(intent: CvFlowIntent) {
        when (intent) {
            is CvFlowIntent.FileSelected -> handleFileSelected(intent.file)
            CvFlowIntent.RemoveFile -> _uiState.update { it.copy(pickedFile = null, uploadError = null) }
            CvFlowIntent.RetryAnalyze -> retryAnalyze()

            CvFlowIntent.OpenExperienceSheet -> _uiState.update { it.copy(showExperienceSheet = true) }
            CvFlowIntent.CloseExperienceSheet -> _uiState.update { it.copy(showExperienceSheet = false) }
            is CvFlowIntent.SetExperience -> _uiState.update {
                it.copy(formData = it.formData.copy(experienceLabel = intent.label))
            }

            CvFlowIntent.OpenToolsSheet -> _uiState.update {
                it.copy(showToolsSheet = true, toolsSearchQuery = "", toolsSearchResults = emptyList())
            }
            CvFlowIntent.CloseToolsSheet -> _uiState.update { it.copy(showToolsSheet = false) }
            is CvFlowIntent.SetToolsSearchQuery -> doSearch(intent.query)

            is CvFlowIntent.AddCatalogToolToMastered -> _uiState.update { state ->
                if (state.formData.masteredTools.any { it.slug == intent.tool.slug }) return@update state
                // Catalog tools enter with an empty level, and a tool is matched by slug, so
                // adding the same catalog tool twice leaves the state unchanged.
                val tool = CvTool(intent.tool.name, intent.tool.slug, "")
                state.copy(formData = state.formData.copy(masteredTools = state.formData.masteredTools + tool))
            }

            is CvFlowIntent.AddCustomMasteredTool -> _uiState.update { state ->
                val name = intent.name.trim()
                // Trimming comes first, so a name of only spaces is ignored, and duplicates are
                // checked by slug rather than by name: "Node.js" and "node js" both become
                // "node-js", so the second one is rejected.
                if (name.isBlank()) return@update state
                val slug = slugifyName(name)
                if (state.formData.masteredTools.any { it.slug == slug }) return@update state
                val tool = CvTool(name, slug, "")
                state.copy(formData = state.formData.copy(masteredTools = state.formData.masteredTools + tool))
            }

            is CvFlowIntent.RemoveMasteredTool -> _uiState.update { state ->
                state.copy(formData = state.formData.copy(masteredTools = state.formData.masteredTools.filter { it.slug != intent.slug }))
            }
            is CvFlowIntent.PromoteMentionedTool -> _uiState.update { state ->
                if (state.formData.masteredTools.any { it.name.equals(intent.name, ignoreCase = true) }) {
                    // A mentioned tool that is already mastered, compared by name ignoring case,
                    // is only removed from the mentioned list and is not added a second time.
                    return@update state.copy(formData = state.formData.copy(mentionedTools = state.formData.mentionedTools - intent.name))
                }
                val tool = CvTool(intent.name, slugifyName(intent.name), "")
                state.copy(
                    formData = state.formData.copy(
                        masteredTools = state.formData.masteredTools + tool,
                        mentionedTools = state.formData.mentionedTools - intent.name,
                    )
                )
            }
            is CvFlowIntent.PromoteSuggestedTool -> _uiState.update { state ->
                if (state.formData.masteredTools.any { it.slug == intent.tool.slug }) {
                    // A suggested tool whose slug is already mastered is only dropped from the
                    // suggestions.
                    return@update state.copy(formData = state.formData.copy(suggestedTools = state.formData.suggestedTools.filter { it.slug != intent.tool.slug }))
                }
                state.copy(
                    formData = state.formData.copy(
                        masteredTools = state.formData.masteredTools + intent.tool,
                        suggestedTools = state.formData.suggestedTools.filter { it.slug != intent.tool.slug },
                    )
                )
            }
            is CvFlowIntent.ToggleSkillExpansion -> _uiState.update { state ->
                val next = if (state.expandedSkillSlug == intent.slug) null else intent.slug
                // Only one skill is expanded at a time; tapping the expanded slug again collapses
                // it to null.
                state.copy(expandedSkillSlug = next)
            }

            is CvFlowIntent.SetObjective -> _uiState.update { state ->
                val next = if (state.formData.objective == intent.value) null else intent.value
                // Choosing the objective that is already selected clears it back to null, and
                // advanceStep will not leave Objective while it is null.
                state.copy(formData = state.formData.copy(objective = next))
            }

            CvFlowIntent.AdvanceStep -> advanceStep()
            CvFlowIntent.Back -> goBack()
            // A retry calls submit directly and leaves the step as it is, which is Submitting
            // after a failure.
            CvFlowIntent.RetrySubmit -> submit()
        }
    }

    private fun handleFileSelected(file: PickedFile) {
        // When sizeBytes is zero or negative, the length of the byte array is used as the size.
        val size = file.sizeBytes.takeIf { it > 0 } ?: file.bytes.size.toLong()
        // The limit is 10 * 1024 * 1024 = 10,485,760 bytes, so a file of 10,485,761 bytes is
        // rejected and any earlier selection is cleared.
        if (size > MAX_FILE_BYTES) {
            _uiState.update { it.copy(pickedFile = null, uploadError = ERR_TOO_LARGE) }
            return
        }
        // A file passes if either its MIME type is in the list or its name ends in .pdf or .docx,
        // ignoring case. For example, "cv.PDF" with type "application/octet-stream" is accepted.
        if (file.mimeType !in cvMimeTypes && !file.name.endsWith(".pdf", true) && !file.name.endsWith(".docx", true)) {
            _uiState.update { it.copy(pickedFile = null, uploadError = ERR_UNSUPPORTED) }
            return
        }

        _uiState.update { it.copy(pickedFile = file, uploadError = null) }
        // This delay coroutine has no job handle. If the file is removed within 600 ms, pickedFile
        // is null and nothing is analyzed. The check compares names only.
        viewModelScope.launch {
            delay(AUTO_ADVANCE_DELAY_MS)
            // Only analyze if the same file is still selected after the delay
            val current = _uiState.value.pickedFile
            if (current?.name == file.name) {
                runAnalysis(file)
            }
        }
    }

    private fun runAnalysis(file: PickedFile) {
        // Cancelling first makes sure an older extraction cannot seed the form after a newer one
        // has started.
        analysisJob?.cancel()
        _uiState.update {
            it.copy(currentStep = CvFlowStep.Analyzing, isAnalyzing = true, analyzingError = null)
        }
        analysisJob = viewModelScope.launch {
            // The floor is a child coroutine that runs alongside the request. With a 1 s
            // extraction the result is applied at 3.5 s; with a 5 s extraction it is applied at 5
            // s.
            val floor = launch { delay(MIN_ANALYZING_MS) }
            val mime = file.mimeType.ifBlank { mimeFromName(file.name) }
            val result = onboardingRepository.extractCv(
                file.bytes,
                file.name,
                mime,
            )
            floor.join()
            when (result) {
                is AppResult.Success -> seedFormFromExtraction(result.data)
                is AppResult.Failure -> _uiState.update {
                    it.copy(isAnalyzing = false, analyzingError = result.error)
                }
            }
        }
    }

    /**
     * Retrying does not run the extraction again. It returns to Upload with the file cleared and
     * an error message, so the user must pick a file again.
     */
    private fun retryAnalyze() {
        analysisJob?.cancel()
        _uiState.update {
            it.copy(
                currentStep = CvFlowStep.Upload,
                pickedFile = null,
                uploadError = ERR_RETRY,
                isAnalyzing = false,
                analyzingError = null,
            )
        }
    }

    /**
     * Only the experience label and the three tool lists are overwritten, so an objective already
     * chosen is kept. For example, 4.2 years gives "3-5 años".
     */
    private fun seedFormFromExtraction(extraction: CvExtraction) {
        _uiState.update {
            it.copy(
                currentStep = CvFlowStep.ProfileReview,
                isAnalyzing = false,
                extraction = extraction,
                formData = it.formData.copy(
                    experienceLabel = experienceLabelOf(extraction.professional.yearsOfExperience),
                    masteredTools = extraction.tools.primary,
                    mentionedTools = extraction.tools.mentioned,
                    suggestedTools = extraction.tools.secondary,
                ),
            )
        }
    }

    private fun doSearch(query: String) {
        // The query is stored before the length check, so the field shows what was typed even when
        // no search runs.
        _uiState.update { it.copy(toolsSearchQuery = query) }
        // Cancelling here is the debounce: typing again within 400 ms cancels the pending request
        // before it is sent.
        searchJob?.cancel()
        // The length is measured after trimming, so " a " (length 1) clears the results and stops
        // the loading flag.
        if (query.trim().length < MIN_SEARCH_CHARS) {
            _uiState.update { it.copy(toolsSearchResults = emptyList(), isSearchingTools = false) }
            return
        }
        searchJob = viewModelScope.launch {
            delay(SEARCH_DEBOUNCE_MS)
            _uiState.update { it.copy(isSearchingTools = true) }
            when (val result = catalogRepository.searchTools(query.trim())) {
                is AppResult.Success -> _uiState.update {
                    it.copy(toolsSearchResults = result.data, isSearchingTools = false)
                }
                is AppResult.Failure -> _uiState.update { it.copy(isSearchingTools = false) }
            }
        }
    }

    private fun advanceStep() {
        val state = _uiState.value
        when (state.currentStep) {
            CvFlowStep.Upload -> Unit // handled via FileSelected
            CvFlowStep.Analyzing -> Unit
            // Only ProfileReview and Objective move forward here; leaving Upload is driven by file
            // selection and analysis.
            CvFlowStep.ProfileReview -> _uiState.update { it.copy(currentStep = CvFlowStep.Objective) }
            CvFlowStep.Objective -> {
                if (state.formData.objective == null) return
                // The step becomes Submitting before submit runs, so Back on that step can cancel
                // submitJob.
                _uiState.update { it.copy(currentStep = CvFlowStep.Submitting) }
                submit()
            }
            CvFlowStep.Submitting -> Unit
        }
    }

    private fun goBack() {
        when (_uiState.value.currentStep) {
            // Sending to the channel can suspend, so it runs in a coroutine.
            CvFlowStep.Upload -> viewModelScope.launch { _sideEffects.send(CvFlowSideEffect.ExitFlow) }
            CvFlowStep.Analyzing -> {
                analysisJob?.cancel()
                _uiState.update { it.copy(currentStep = CvFlowStep.Upload, isAnalyzing = false, analyzingError = null) }
            }
            // Going back from review throws away the extraction and the whole form, so the flow
            // restarts with a new upload.
            CvFlowStep.ProfileReview -> _uiState.update {
                it.copy(
                    currentStep = CvFlowStep.Upload,
                    pickedFile = null,
                    extraction = null,
                    formData = CvFlowFormData(),
                )
            }
            CvFlowStep.Objective -> _uiState.update { it.copy(currentStep = CvFlowStep.ProfileReview) }
            CvFlowStep.Submitting -> {
                submitJob?.cancel()
                _uiState.update { it.copy(currentStep = CvFlowStep.Objective, isSubmitting = false, submitError = null) }
            }
        }
    }

    private fun submit() {
        val state = _uiState.value
        // Without an extraction or an objective nothing is submitted and no error is shown. The
        // state read here is a snapshot, so form edits made afterwards are not sent.
        val extraction = state.extraction ?: return
        val objective = state.formData.objective ?: return
        submitJob?.cancel()
        _uiState.update { it.copy(isSubmitting = true, submitError = null) }
        submitJob = viewModelScope.launch {
            val floor = launch { delay(MIN_PROCESSING_MS) }
            val input = buildInput(extraction, state.formData, objective)
            val result = onboardingRepository.submitCv(input)
            floor.join()
            when (result) {
                is AppResult.Success -> {
                    _uiState.update { it.copy(isSubmitting = false) }
                    // On success the step stays Submitting, and the recommended route ids are
                    // handed to the screen as a one-time event.
                    _sideEffects.send(CvFlowSideEffect.Completed(result.data.recommendedRouteIds))
                }
                is AppResult.Failure -> _uiState.update {
                    it.copy(isSubmitting = false, submitError = result.error)
                }
            }
        }
    }

    private fun buildInput(
        extraction: CvExtraction,
        form: CvFlowFormData,
        objective: String,
    ): CvFlowInput = CvFlowInput(
        objective = objective,
        tools = form.masteredTools.map { CvFlowToolInput(slug = it.slug, proficiency = it.level) },
        experienceLevel = (form.experienceLabel?.let { seniorityForLabel(it) } ?: extraction.professional.seniorityLevel)
            .ifBlank { "mid" },
        yearsOfExperience = form.experienceLabel?.let { yearsForLabel(it) } ?: extraction.professional.yearsOfExperience,
        identity = extraction.summary.identity,
        sector = extraction.professional.sector,
        domainAffinity = extraction.domainAffinity.map { CvFlowDomainInput(domainName = it.domainName, affinity = it.affinity) },
        growthAreas = extraction.summary.growthAreas,
        strengths = extraction.summary.strengths,
        profileType = extraction.summary.profileType,
    )

    private companion object {
        // Equal to 10,485,760 bytes, which matches the "10MB" in the error message.
        const val MAX_FILE_BYTES = 10 * 1024 * 1024L
        const val AUTO_ADVANCE_DELAY_MS = 600L
        const val SEARCH_DEBOUNCE_MS = 400L
        const val MIN_SEARCH_CHARS = 2
        // The analysis and submission steps each stay on screen for at least this long, even when
        // the call returns sooner.
        const val MIN_ANALYZING_MS = 3_500L
        const val MIN_PROCESSING_MS = 3_500L

        const val ERR_TOO_LARGE = "El archivo excede el tamaño máximo (10MB)"
        const val ERR_UNSUPPORTED = "Tipo de archivo no soportado"
        const val ERR_RETRY = "El servicio no pudo analizar tu CV. Intenta nuevamente."
    }
}

/** Mapea los años de experiencia numéricos a su etiqueta de bucket. */
private fun experienceLabelOf(years: Double): String = when {
    // Each bucket includes its lower bound and excludes its upper bound: 1.0 gives "1-2 años",
    // 4.99 gives "3-5 años" and 5.0 gives "5-10 años".
    years < 1.0  -> "< 1 año"
    years < 3.0  -> "1-2 años"
    years < 5.0  -> "3-5 años"
    years < 10.0 -> "5-10 años"
    else         -> "10+ años"
}

/**
 * Turns a label back into a single number inside its bucket, and each of these numbers maps back
 * to the same label through experienceLabelOf. An unknown label gives 0.0.
 */
private fun yearsForLabel(label: String): Double = when (label) {
    "< 1 año"   -> 0.5
    "1-2 años"  -> 1.5
    "3-5 años"  -> 4.0
    "5-10 años" -> 7.0
    "10+ años"  -> 12.0
    else        -> 0.0
}

/**
 * Maps each label to a seniority level, with the two lowest buckets both "junior". An unknown
 * label gives "mid".
 */
private fun seniorityForLabel(label: String): String = when (label) {
    "< 1 año"   -> "junior"
    "1-2 años"  -> "junior"
    "3-5 años"  -> "mid"
    "5-10 años" -> "senior"
    "10+ años"  -> "lead"
    else        -> "mid"
}

/**
 * The name is lowercased, each run of characters outside a-z and 0-9 becomes one hyphen, and
 * hyphens at the ends are removed. For example, "C++ / C#" becomes "c-c", and "+++" ends up empty
 * and becomes "tool".
 */
private fun slugifyName(name: String): String =
    name.trim().lowercase()
        .replace(Regex("[^a-z0-9]+"), "-")
        .trim('-')
        .ifEmpty { "tool" }

/**
 * Used only when the picked file reports a blank MIME type, and it is based on the extension
 * alone.
 */
private fun mimeFromName(name: String): String = when {
    name.endsWith(".pdf", ignoreCase = true)  -> "application/pdf"
    name.endsWith(".docx", ignoreCase = true) ->
        "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
    else -> "application/octet-stream"
}
