/*
 * Check-in screen state: latest result, running admitted tally, request-in-progress flag and error
 * text.
 */
package com.dalbenia.mobile.feature.home.checkin

import com.dalbenia.mobile.domain.model.CheckinResult

data class CheckinUiState(
    val last: CheckinResult? = null,
    val admittedCount: Int = 0,
    val busy: Boolean = false,
    val error: String? = null,
)
