/*
 * Issues GET requests for the wallet's own summary and a paged statement, decoding each body into
 * an ApiResponseDto envelope; paths are relative, resolved against the client's configured base.
 */
package com.dalbenia.mobile.network.api

import com.dalbenia.mobile.network.dto.ApiResponseDto
import com.dalbenia.mobile.network.dto.StatementEntryDto
import com.dalbenia.mobile.network.dto.WalletMeDto
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter

class WalletApi(private val client: HttpClient) {

    suspend fun me(): ApiResponseDto<WalletMeDto> =
        client.get("wallet/me").body()

    /**
     * Offset paging; defaults request the first 30 entries.
     */
    suspend fun statement(limit: Int = 30, offset: Int = 0): ApiResponseDto<List<StatementEntryDto>> =
        client.get("wallet/statement") {
            parameter("limit", limit)
            parameter("offset", offset)
        }.body()
}
