/*
 * Immutable value pairing a display label with a URL string.
 */
package com.dalbenia.mobile.domain.model

data class PersonLink(
    val label: String,
    val url: String,
)
