/*
 * Immutable data class whose equality, hashCode and copy() cover all six fields, including the tag
 * list.
 */
package com.dalbenia.mobile.domain.model

data class NetworkingProfile(
    val headline: String,
    val phoneCountryCode: String,
    val phoneNational: String,
    val linkedinUrl: String,
    val tags: List<String>,
    val discoverable: Boolean,
)
