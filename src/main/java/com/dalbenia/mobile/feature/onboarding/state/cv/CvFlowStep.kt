/*
 * Five CV onboarding steps fold onto three stages. Analyzing and Submitting are busy steps that
 * keep the stage of the step before them, and isOverlay flags exactly these two.
 */
package com.dalbenia.mobile.feature.onboarding.state.cv

sealed interface CvFlowStep {
    data object Upload : CvFlowStep

    data object Analyzing : CvFlowStep

    data object ProfileReview : CvFlowStep

    data object Objective : CvFlowStep

    data object Submitting : CvFlowStep
}

/**
 * ProfileReview, stage 2 of 3, yields 2/3.
 */
fun CvFlowStep.progress(): Float = when (this) {
    CvFlowStep.Upload, CvFlowStep.Analyzing -> 1f / 3f
    CvFlowStep.ProfileReview -> 2f / 3f
    CvFlowStep.Objective, CvFlowStep.Submitting -> 1f
}

fun CvFlowStep.index(): Int = when (this) {
    CvFlowStep.Upload, CvFlowStep.Analyzing -> 0
    CvFlowStep.ProfileReview -> 1
    CvFlowStep.Objective, CvFlowStep.Submitting -> 2
}

val CvFlowStep.isOverlay: Boolean
    get() = this is CvFlowStep.Analyzing || this is CvFlowStep.Submitting
