package com.dalbenia.mobile.feature.onboarding.components.quick

/** One chip of a [SelectionChipGrid]: the key reported on tap and the text shown. */
data class ChipOption(
    val key: String,
    val label: String,
)
