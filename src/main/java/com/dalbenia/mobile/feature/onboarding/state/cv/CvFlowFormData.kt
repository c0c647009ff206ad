package com.dalbenia.mobile.feature.onboarding.state.cv

import com.dalbenia.mobile.domain.model.CvTool

/**
 * The form data accumulated across the CV steps.
 */
data class CvFlowFormData(
    /** One of [CvExperienceLabels], or null until one is selected. */
    val experienceLabel: String? = null,
    /** Tools the user marked as mastered. */
    val masteredTools: List<CvTool> = emptyList(),
    /** Tools mentioned by the user as free text. */
    val mentionedTools: List<String> = emptyList(),
    /** Suggested tools. */
    val suggestedTools: List<CvTool> = emptyList(),
    /** Optional objective. */
    val objective: String? = null,
)
