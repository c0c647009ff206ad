/*
 * Immutable record of a specialty's slug, name and optional, null-defaulting description.
 */
package com.dalbenia.mobile.feature.onboarding.state.quick

data class Specialty(
    val slug: String,
    val name: String,
    val description: String? = null,
)
