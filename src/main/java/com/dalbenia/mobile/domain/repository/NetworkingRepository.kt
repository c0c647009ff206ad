/*
 * Declares suspending networking calls for sessions, matches, a test, ranking and profile, each
 * returning an AppResult typed over its result and AppError.
 */
package com.dalbenia.mobile.domain.repository

import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.domain.error.AppError
import com.dalbenia.mobile.domain.model.EnrollResult
import com.dalbenia.mobile.domain.model.NetworkingMatch
import com.dalbenia.mobile.domain.model.NetworkingProfile
import com.dalbenia.mobile.domain.model.NetworkingRankingItem
import com.dalbenia.mobile.domain.model.NetworkingSession
import com.dalbenia.mobile.domain.model.NetworkingTest

interface NetworkingRepository {
    suspend fun agenda(): AppResult<List<NetworkingSession>, AppError>
    suspend fun enroll(sessionId: String): AppResult<EnrollResult, AppError>
    /**
     * Shares EnrollResult with enroll, so both outcomes are read the same way.
     */
    suspend fun unenroll(sessionId: String): AppResult<EnrollResult, AppError>
    suspend fun match(): AppResult<List<NetworkingMatch>, AppError>

    suspend fun test(): AppResult<NetworkingTest, AppError>
    /**
     * Each answer key maps to a list, so one key can carry several values.
     */
    suspend fun submitTest(answers: Map<String, List<String>>): AppResult<List<String>, AppError>

    suspend fun ranking(): AppResult<List<NetworkingRankingItem>, AppError>
    /**
     * A success may still hold a null profile, unlike saveProfile.
     */
    suspend fun profile(): AppResult<NetworkingProfile?, AppError>
    suspend fun saveProfile(profile: NetworkingProfile): AppResult<NetworkingProfile, AppError>
}
