/*
 * Holds one decoded networking match: another attendee's profile and contact fields plus the
 * shared tags, sessions and scores tied to them.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input that omits any field; a missing
 * breakdown becomes a fresh NetworkingBreakdownDto instead of null.
 */
@Serializable
data class NetworkingMatchDto(
    val attendeeId: String = "",
    val name: String = "",
    val avatarUrl: String = "",
    val headline: String = "",
    val phoneCountryCode: String = "",
    val phoneNational: String = "",
    val linkedinUrl: String = "",
    val tags: List<String> = emptyList(),
    val sharedTags: List<String> = emptyList(),
    val sharedSessions: Int = 0,
    val score: Int = 0,
    val matchPercent: Int = 0,
    val breakdown: NetworkingBreakdownDto = NetworkingBreakdownDto(),
    val sharedInterests: List<String> = emptyList(),
    val reason: String = "",
)
