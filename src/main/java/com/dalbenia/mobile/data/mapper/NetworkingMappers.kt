/*
 * Translates networking API DTOs into domain models, and turns one domain profile back into a
 * request body. Most fields are copied by name. The nested lists in the test payload are mapped
 * element by element through the other mappers here. The real changes are a renamed photo field on
 * matches, a flag derived from a question's select type, and a profile body that leaves out tags.
 */
package com.dalbenia.mobile.data.mapper

import com.dalbenia.mobile.domain.model.EnrollResult
import com.dalbenia.mobile.domain.model.MatchBreakdown
import com.dalbenia.mobile.domain.model.NetworkingMatch
import com.dalbenia.mobile.domain.model.NetworkingOption
import com.dalbenia.mobile.domain.model.NetworkingProfile
import com.dalbenia.mobile.domain.model.NetworkingQuestion
import com.dalbenia.mobile.domain.model.NetworkingRankingItem
import com.dalbenia.mobile.domain.model.NetworkingSession
import com.dalbenia.mobile.domain.model.NetworkingTag
import com.dalbenia.mobile.domain.model.NetworkingTest
import com.dalbenia.mobile.network.dto.EnrollResultDto
import com.dalbenia.mobile.network.dto.NetworkingAgendaItemDto
import com.dalbenia.mobile.network.dto.NetworkingMatchDto
import com.dalbenia.mobile.network.dto.NetworkingOptionDto
import com.dalbenia.mobile.network.dto.NetworkingProfileBodyDto
import com.dalbenia.mobile.network.dto.NetworkingProfileDto
import com.dalbenia.mobile.network.dto.NetworkingQuestionDto
import com.dalbenia.mobile.network.dto.NetworkingRankingItemDto
import com.dalbenia.mobile.network.dto.NetworkingTagDto
import com.dalbenia.mobile.network.dto.NetworkingTestDto

/**
 * Copies each agenda field into a NetworkingSession with no conversion; tags and activePolls are
 * passed on as the same values, not remapped.
 */
fun NetworkingAgendaItemDto.toDomain(): NetworkingSession =
    NetworkingSession(
        sessionId = sessionId,
        title = title,
        location = location,
        type = type,
        startsAt = startsAt,
        endsAt = endsAt,
        registered = registered,
        capacity = capacity,
        tags = tags,
        enrolled = enrolled,
        activePolls = activePolls,
    )

fun EnrollResultDto.toDomain(): EnrollResult =
    EnrollResult(registered = registered, changed = changed)

fun NetworkingProfileDto.toDomain(): NetworkingProfile =
    NetworkingProfile(
        headline = headline,
        phoneCountryCode = phoneCountryCode,
        phoneNational = phoneNational,
        linkedinUrl = linkedinUrl,
        tags = tags,
        discoverable = discoverable,
    )

/**
 * Builds the save body from a profile; tags are not written into NetworkingProfileBodyDto, so only
 * headline, phone parts, LinkedIn URL and discoverable travel through this mapping.
 */
fun NetworkingProfile.toBody(): NetworkingProfileBodyDto =
    NetworkingProfileBodyDto(
        headline = headline,
        phoneCountryCode = phoneCountryCode,
        phoneNational = phoneNational,
        linkedinUrl = linkedinUrl,
        discoverable = discoverable,
    )

/**
 * The DTO's avatarUrl becomes photoUrl, and the nested breakdown is rebuilt as a MatchBreakdown so
 * the domain model holds no DTO type; other fields copy by name.
 */
fun NetworkingMatchDto.toDomain(): NetworkingMatch =
    NetworkingMatch(
        attendeeId = attendeeId,
        name = name,
        photoUrl = avatarUrl,
        headline = headline,
        phoneCountryCode = phoneCountryCode,
        phoneNational = phoneNational,
        linkedinUrl = linkedinUrl,
        tags = tags,
        sharedTags = sharedTags,
        sharedSessions = sharedSessions,
        score = score,
        matchPercent = matchPercent,
        breakdown =
            MatchBreakdown(
                interests = breakdown.interests,
                goals = breakdown.goals,
                sessions = breakdown.sessions,
            ),
        sharedInterests = sharedInterests,
        reason = reason,
    )

fun NetworkingRankingItemDto.toDomain(): NetworkingRankingItem =
    NetworkingRankingItem(
        sessionId = sessionId,
        title = title,
        location = location,
        registered = registered,
    )

fun NetworkingTestDto.toDomain(): NetworkingTest =
    NetworkingTest(
        questions = questions.map { it.toDomain() },
        tags = tags.map { it.toDomain() },
        answers = answers,
    )

/**
 * multiple is true only when config.selectType equals "multiple" exactly, since == is
 * case-sensitive; "single", "Multiple" or any other value gives false. config.min and config.max
 * become minSelections and maxSelections.
 */
fun NetworkingQuestionDto.toDomain(): NetworkingQuestion =
    NetworkingQuestion(
        id = id,
        prompt = prompt,
        order = order,
        multiple = config.selectType == "multiple",
        minSelections = config.min,
        maxSelections = config.max,
        options = options.map { it.toDomain() },
    )

fun NetworkingOptionDto.toDomain(): NetworkingOption =
    NetworkingOption(
        id = id,
        label = label,
        order = order,
        weights = weights,
    )

fun NetworkingTagDto.toDomain(): NetworkingTag =
    NetworkingTag(
        id = id,
        key = key,
        label = label,
        color = color,
        order = order,
    )
