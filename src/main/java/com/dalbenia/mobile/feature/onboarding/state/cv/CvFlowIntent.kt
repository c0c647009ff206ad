/*
 * Defines the closed set of user actions for the CV onboarding flow as a sealed interface, so a
 * `when` over CvFlowIntent can be exhaustive without an else branch.
 */
package com.dalbenia.mobile.feature.onboarding.state.cv

import com.dalbenia.mobile.domain.model.CvTool
import com.dalbenia.mobile.domain.model.Tool
import com.dalbenia.mobile.feature.onboarding.platform.PickedFile

sealed interface CvFlowIntent {
    data class FileSelected(val file: PickedFile) : CvFlowIntent

    data object RemoveFile : CvFlowIntent

    data class SetObjective(val value: String) : CvFlowIntent

    data class SetExperience(val label: String) : CvFlowIntent

    data object AdvanceStep : CvFlowIntent

    data object Back : CvFlowIntent

    data object RetryAnalyze : CvFlowIntent

    data object RetrySubmit : CvFlowIntent

    /**
     * Mastered tools arrive as a catalog Tool, as free-text names, or by promoting a CvTool or a
     * plain name, while removal identifies a tool by its slug alone.
     */
    data class AddCatalogToolToMastered(val tool: Tool) : CvFlowIntent

    data class AddCustomMasteredTool(val name: String) : CvFlowIntent

    data class PromoteSuggestedTool(val tool: CvTool) : CvFlowIntent

    data class PromoteMentionedTool(val name: String) : CvFlowIntent

    data class RemoveMasteredTool(val slug: String) : CvFlowIntent

    data class SetToolsSearchQuery(val query: String) : CvFlowIntent

    data object OpenToolsSheet : CvFlowIntent

    data object CloseToolsSheet : CvFlowIntent

    data object OpenExperienceSheet : CvFlowIntent

    data object CloseExperienceSheet : CvFlowIntent

    data class ToggleSkillExpansion(val slug: String) : CvFlowIntent
}
