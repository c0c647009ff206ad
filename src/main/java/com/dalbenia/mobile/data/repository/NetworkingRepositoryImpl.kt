/*
 * Makes one NetworkingApi call per method, inside networkResult, so each method returns an
 * AppResult. Most methods map the reply's DTOs to domain models. For list replies, the list is
 * first taken out of its wrapping field (sessions, matches or ranking). Nothing is kept between
 * calls.
 */
package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.data.mapper.networkResult
import com.dalbenia.mobile.data.mapper.toBody
import com.dalbenia.mobile.data.mapper.toDomain
import com.dalbenia.mobile.domain.error.AppError
import com.dalbenia.mobile.domain.model.NetworkingProfile
import com.dalbenia.mobile.domain.repository.NetworkingRepository
import com.dalbenia.mobile.network.api.NetworkingApi
import com.dalbenia.mobile.network.dto.SubmitTestBodyDto

/**
 * [NetworkingRepository] backed by [NetworkingApi], whose calls carry the attendee token and
 * retry once with a new one after a 401.
 */
class NetworkingRepositoryImpl(
    private val api: NetworkingApi,
) : NetworkingRepository {

    /**
     * Only the reply's sessions list is mapped, in the order the server sends it.
     */
    override suspend fun agenda() = networkResult { api.agenda().sessions.map { it.toDomain() } }

    /**
     * Enrolling and unenrolling each return the server's reply for that session, so the caller
     * sees the state the server reports.
     */
    override suspend fun enroll(sessionId: String) = networkResult { api.enroll(sessionId).toDomain() }

    override suspend fun unenroll(sessionId: String) = networkResult { api.unenroll(sessionId).toDomain() }

    override suspend fun match() = networkResult { api.match().matches.map { it.toDomain() } }

    override suspend fun test() = networkResult { api.test().toDomain() }

    /**
     * Only the tags of the reply are kept; nothing else the server returns reaches the caller.
     */
    override suspend fun submitTest(answers: Map<String, List<String>>) =
        networkResult { api.submitTest(SubmitTestBodyDto(answers)).tags }

    override suspend fun ranking() = networkResult { api.ranking().ranking.map { it.toDomain() } }

    /**
     * Unlike the other methods, the return type is written out here, with the profile nullable.
     */
    override suspend fun profile(): AppResult<NetworkingProfile?, AppError> = networkResult { api.profile().toDomain() }

    /**
     * The profile goes out as a request body made by toBody, and the server's reply is mapped back
     * as the result.
     */
    override suspend fun saveProfile(profile: NetworkingProfile) =
        networkResult { api.updateProfile(profile.toBody()).toDomain() }
}
