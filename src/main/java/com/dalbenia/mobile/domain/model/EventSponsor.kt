/*
 * Holds one sponsor as an immutable value made only of non-null strings.
 */
package com.dalbenia.mobile.domain.model

data class EventSponsor(
    val id: String,
    val name: String,
    val logoUrl: String,
    val category: String,
    val scope: String,
    val website: String,
    val standLocation: String,
)
