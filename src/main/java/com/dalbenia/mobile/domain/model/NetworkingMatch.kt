/*
 * Networking match value joining an attendee's profile and contact fields with match scoring data.
 */
package com.dalbenia.mobile.domain.model

/**
 * score and matchPercent are separate Int fields, and breakdown holds the per-category parts as a
 * MatchBreakdown.
 */
data class NetworkingMatch(
    val attendeeId: String,
    val name: String,
    val photoUrl: String,
    val headline: String,
    val phoneCountryCode: String,
    val phoneNational: String,
    val linkedinUrl: String,
    val tags: List<String>,
    val sharedTags: List<String>,
    val sharedSessions: Int,
    val score: Int,
    val matchPercent: Int,
    val breakdown: MatchBreakdown,
    val sharedInterests: List<String>,
    val reason: String
)
