package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

/**
 * // WHAT: Check-in result with the participant's name and tag.
 * // HOW: Every field defaults to an empty string when absent.
 */
@Serializable
data class CheckinDto(
    val result: String = "",
    val name: String = "",
    val tag: String = "",
    val checkedInAt: String = "",
    val reason: String = "",
    val day: String = "",
    val dayLabel: String = "",
)
