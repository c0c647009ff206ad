/*
 * Pairs a CheckinOutcome with display strings; dayLabel is empty when omitted.
 */
package com.dalbenia.mobile.domain.model

data class CheckinResult(
    val outcome: CheckinOutcome,
    val name: String,
    val tag: String,
    val reason: String,
    val dayLabel: String = ""
)
