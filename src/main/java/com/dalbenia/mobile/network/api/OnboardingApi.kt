/*
 * Wraps a Ktor HttpClient with one suspend function per onboarding or summit endpoint, sending
 * request DTOs as JSON and decoding each response into an ApiResponseDto typed for that endpoint.
 * The functions share only the client and keep no state, so callers may invoke them in any order.
 */
package com.dalbenia.mobile.network.api

import com.dalbenia.mobile.network.dto.ApiResponseDto
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/** Onboarding and summit endpoints; every call decodes the body as an [ApiResponseDto]. */
class OnboardingApi(private val client: HttpClient) {

    suspend fun submitQuick(request: QuickFlowRequestDto): ApiResponseDto<OnboardingResultDto> =
        client.post("onboarding/quick") {
            // The JSON content type lets the client's content negotiation pick the converter that
            // serializes the DTO given to setBody; every write call repeats this pair.
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    suspend fun submitCv(request: CvFlowRequestDto): ApiResponseDto<CvFlowSubmitResponseDto> =
        client.post("onboarding/cv") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    /**
     * body() takes its target from the declared return type, so the list's element type reaches
     * the decoder.
     */
    suspend fun fetchRoutes(): ApiResponseDto<List<RecommendedRouteDto>> =
        client.get("onboarding/routes").body()

    suspend fun selectRoutes(routeIds: List<String>): ApiResponseDto<OnboardingResultDto> =
        client
            .patch("onboarding/routes/select") {
                contentType(ContentType.Application.Json)
                // The ids go wrapped in a request object, not as a bare array; an empty list is
                // sent unchanged.
                setBody(SelectRoutesRequestDto(routeIds))
            }
            .body()

    suspend fun previewRoles(request: PreviewRolesRequestDto): ApiResponseDto<PreviewRolesResponseDto> =
        client.post("onboarding/preview/roles") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    suspend fun fetchStatus(): ApiResponseDto<OnboardingStatusDto> =
        client.get("onboarding/status").body()

    suspend fun submitSummit(request: SummitOnboardingRequestDto): ApiResponseDto<SummitOnboardingResponseDto> =
        client.post("summit/onboarding") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()
}
