/*
 * Sends the requested username to the API's username change call, wrapped in its request DTO.
 */
package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.network.dto.ChangeUsernameRequestDto

internal suspend fun AuthRepositoryImpl.changeUsernameRequest(username: String) {
    api.changeUsername(ChangeUsernameRequestDto(username))
}
