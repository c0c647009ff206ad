/*
 * Networking option carrying an Int order and Double weights keyed by string.
 */
package com.dalbenia.mobile.domain.model

data class NetworkingOption(
    val id: String,
    val label: String,
    val order: Int,
    val weights: Map<String, Double>
)
