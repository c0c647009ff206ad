/*
 * Fetches the user from the API's me call and maps its data.user to the domain User model.
 */
package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.data.mapper.toDomain
import com.dalbenia.mobile.domain.model.User

internal suspend fun AuthRepositoryImpl.fetchMeRequest(): User =
    api.me().data.user.toDomain()
