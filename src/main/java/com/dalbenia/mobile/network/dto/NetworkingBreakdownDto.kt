/*
 * Serializable holder of three integer counts; each count decodes as zero when absent.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class NetworkingBreakdownDto(
    val interests: Int = 0,
    val goals: Int = 0,
    val sessions: Int = 0
)
