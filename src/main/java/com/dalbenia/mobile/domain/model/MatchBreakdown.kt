/*
 * Three integer parts of a match, stored as NetworkingMatch's breakdown.
 */
package com.dalbenia.mobile.domain.model

data class MatchBreakdown(
    val interests: Int,
    val goals: Int,
    val sessions: Int
)
