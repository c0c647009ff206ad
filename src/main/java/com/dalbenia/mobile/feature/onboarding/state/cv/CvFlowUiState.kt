/*
 * Holds one immutable snapshot of the CV onboarding screen: the current step, the picked file, the
 * extraction, form data, sheet visibility, tools search, and separate busy flags and errors for
 * analysis and submission.
 */
package com.dalbenia.mobile.feature.onboarding.state.cv

import com.dalbenia.mobile.domain.error.AppError
import com.dalbenia.mobile.domain.model.CvExtraction
import com.dalbenia.mobile.domain.model.Tool
import com.dalbenia.mobile.feature.onboarding.platform.PickedFile

/**
 * Every field has a default, so CvFlowUiState() is the initial Upload state with nothing picked.
 */
data class CvFlowUiState(
    val currentStep: CvFlowStep = CvFlowStep.Upload,
    val pickedFile: PickedFile? = null,
    val uploadError: String? = null,
    val extraction: CvExtraction? = null,
    val isAnalyzing: Boolean = false,
    val analyzingError: AppError? = null,
    val formData: CvFlowFormData = CvFlowFormData(),
    val showExperienceSheet: Boolean = false,
    val showToolsSheet: Boolean = false,
    val toolsSearchQuery: String = "",
    val toolsSearchResults: List<Tool> = emptyList(),
    val isSearchingTools: Boolean = false,
    val expandedSkillSlug: String? = null,
    val isSubmitting: Boolean = false,
    val submitError: AppError? = null,
)
