package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

// One check-in of the user: the day, its display label and the check-in time.
@Serializable
data class AttendanceDto(
    val day: String = "",
    val dayLabel: String = "",
    val checkedInAt: String = "",
)
