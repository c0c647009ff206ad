/*
 * Display data for a speaker: name, role and precomputed initials.
 */
package com.dalbenia.mobile.feature.home.state

data class Speaker(
    val name: String,
    val role: String,
    val initials: String,
)
