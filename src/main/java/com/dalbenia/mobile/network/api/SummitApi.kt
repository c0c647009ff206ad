/*
 * Wraps a shared Ktor HttpClient with one suspend call per summit endpoint: each sends a request
 * to a relative path, waits for the response and decodes it with body() into an ApiResponseDto of
 * the matching payload type. The class holds no state of its own, so the calls may be made in any
 * order.
 */
package com.dalbenia.mobile.network.api

import com.dalbenia.mobile.network.dto.ApiResponseDto
import com.dalbenia.mobile.network.dto.EventTokenDto
import com.dalbenia.mobile.network.dto.RouteStateDto
import com.dalbenia.mobile.network.dto.SubmitQuizRequestDto
import com.dalbenia.mobile.network.dto.SubmitQuizResultDto
import com.dalbenia.mobile.network.dto.SummitBlockDetailDto
import com.dalbenia.mobile.network.dto.SummitBlockSummaryDto
import com.dalbenia.mobile.network.dto.SummitEntitlementsDto

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * The client passed in must supply the host and a content converter that can read and write these
 * DTOs.
 */
class SummitApi(private val client: HttpClient) {
  suspend fun blocks(): ApiResponseDto<List<SummitBlockSummaryDto>> =
      client.get("summit/blocks").body()

  suspend fun blockDetail(slug: String): ApiResponseDto<SummitBlockDetailDto> =
      client.get("summit/blocks/$slug").body()

  suspend fun route(): ApiResponseDto<RouteStateDto> = client.get("summit/route").body()

  suspend fun entitlements(): ApiResponseDto<SummitEntitlementsDto> =
      client.get("summit/entitlements").body()

  suspend fun eventToken(): ApiResponseDto<EventTokenDto> = client.get("summit/event-token").body()

  suspend fun submitQuiz(
      request: SubmitQuizRequestDto,
  ): ApiResponseDto<SubmitQuizResultDto> =
      client.post("summit/quiz") {
        // Setting the JSON content type here lets the converter serialize the request object given
        // to setBody.
        contentType(ContentType.Application.Json)
        setBody(request)
      }.body()
}
