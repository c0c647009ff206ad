/*
 * Holds an access record decoded by kotlinx.serialization, with its entitlements and attendance
 * list.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

/**
 * Absent fields take their defaults, so an empty object decodes with allowed false and tier
 * "libre".
 */
@Serializable
data class MyAccessDto(
    val allowed: Boolean = false,
    val role: String = "",
    val tier: String = "libre",
    val tag: String = "",
    val pass: String = "",
    val entitlements: EntitlementsDto = EntitlementsDto(),
    val attendances: List<AttendanceDto> = emptyList(),
)
