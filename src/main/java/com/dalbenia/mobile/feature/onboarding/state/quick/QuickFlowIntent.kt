/*
 * Closed set of inputs the quick onboarding flow accepts; because it is sealed, a when over it can
 * cover every case without an else branch.
 */
package com.dalbenia.mobile.feature.onboarding.state.quick

sealed interface QuickFlowIntent {

    data class SetSpecialty(val slug: String) : QuickFlowIntent

    data class SetIdentity(val value: Identity) : QuickFlowIntent

    data class ToggleProjectType(val value: ProjectType) : QuickFlowIntent

    data class ToggleTool(val slug: String) : QuickFlowIntent

    /**
     * Carries free-text label, unlike ToggleTool, which takes a slug.
     */
    data class AddCustomTool(val label: String) : QuickFlowIntent

    data class SetObjective(val value: Objective) : QuickFlowIntent

    data class SetExperienceLevel(val value: ExperienceLevel) : QuickFlowIntent

    data class SetLearningStyle(val value: LearningStyle) : QuickFlowIntent

    /**
     * Has no payload, so one shared instance serves every dispatch.
     */
    data object AdvanceStep : QuickFlowIntent

    data object Back : QuickFlowIntent

    data object RetrySubmit : QuickFlowIntent
}
