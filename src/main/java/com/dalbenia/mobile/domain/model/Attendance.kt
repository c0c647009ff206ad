package com.dalbenia.mobile.domain.model

/** One day's check-in record. */
data class Attendance(val day: String, val dayLabel: String, val checkedInAt: String = "")
