@file:JvmName("CvFlowFormDataKt")

package com.dalbenia.mobile.feature.onboarding.state.cv

/** The predefined experience buckets. */
val CvExperienceLabels: List<String> = listOf(
    "< 1 año",
    "1-2 años",
    "3-5 años",
    "5-10 años",
    "10+ años",
)
