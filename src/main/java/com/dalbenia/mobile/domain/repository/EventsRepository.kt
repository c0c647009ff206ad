/*
 * Declares suspending event calls: load the event, load my access, and check in with a QR token;
 * each returns an AppResult typed over its result and AppError.
 */
package com.dalbenia.mobile.domain.repository

import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.domain.error.AppError
import com.dalbenia.mobile.domain.model.CheckinResult
import com.dalbenia.mobile.domain.model.EventAccess
import com.dalbenia.mobile.domain.model.EventDetail

interface EventsRepository {
    suspend fun fetchEvent(): AppResult<EventDetail, AppError>
    suspend fun fetchMyAccess(): AppResult<EventAccess, AppError>
    suspend fun checkin(qrToken: String): AppResult<CheckinResult, AppError>
}
