/*
 * Serializable payload grouping lists of modules, tracks, people, sessions, venues and sponsors
 * with optional cover and logo URLs.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so absent keys decode as empty lists or null.
 */
@Serializable
data class CompanionDto(
    val modules: List<ModuleDto> = emptyList(),
    val tracks: List<TrackDto> = emptyList(),
    val speakers: List<SpeakerDto> = emptyList(),
    val people: List<SpeakerDto> = emptyList(),
    val personGroups: List<PersonGroupDto> = emptyList(),
    val sessions: List<SessionDto> = emptyList(),
    val venues: List<VenueDto> = emptyList(),
    val sponsorTiers: List<SponsorTierDto> = emptyList(),
    val sponsors: List<SponsorDto> = emptyList(),
    val coverUrl: String? = null,
    val logoUrl: String? = null,
)
