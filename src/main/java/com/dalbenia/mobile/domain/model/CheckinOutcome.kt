/*
 * The three outcomes a check-in can have, used by CheckinResult.
 */
package com.dalbenia.mobile.domain.model

enum class CheckinOutcome { ADMITTED, ALREADY, DENIED }
