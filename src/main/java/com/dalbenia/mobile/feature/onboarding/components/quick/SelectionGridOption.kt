package com.dalbenia.mobile.feature.onboarding.components.quick

/** One card of a [SelectionGrid]: the key reported on tap, its title and an optional line below. */
data class SelectionGridOption(
    val key: String,
    val title: String,
    val description: String? = null,
)
