/*
 * Wraps the authentication HTTP endpoints around one shared Ktor client. Each method sends a
 * single request and decodes the response into an ApiResponseDto that carries the payload type
 * that endpoint returns. Registration runs through checkEmail, register, then verifyEmail, with
 * resendOtp available in between. Password reset is requested first and then confirmed. No method
 * touches headers or tokens itself, so the host and any credentials come from how the client was
 * built.
 */
package com.dalbenia.mobile.network.api

import com.dalbenia.mobile.network.dto.ApiResponseDto
import com.dalbenia.mobile.network.dto.ChangePasswordRequestDto
import com.dalbenia.mobile.network.dto.ChangeUsernameRequestDto
import com.dalbenia.mobile.network.dto.CheckEmailRequestDto
import com.dalbenia.mobile.network.dto.ConfirmResetPasswordRequestDto
import com.dalbenia.mobile.network.dto.LoginRequestDto
import com.dalbenia.mobile.network.dto.MeResponseDto
import com.dalbenia.mobile.network.dto.MessageResponseDto
import com.dalbenia.mobile.network.dto.OAuthLoginRequestDto
import com.dalbenia.mobile.network.dto.RegisterRequestDto
import com.dalbenia.mobile.network.dto.ResendOtpRequestDto
import com.dalbenia.mobile.network.dto.ResetPasswordRequestDto
import com.dalbenia.mobile.network.dto.UserWithTokenDto
import com.dalbenia.mobile.network.dto.VerifyEmailRequestDto
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Holds no state besides the client, so calls can run concurrently as far as the client allows.
 */
class AuthApi(private val client: HttpClient) {

    suspend fun checkEmail(email: String): ApiResponseDto<MessageResponseDto> =
        client.post("auth/check-email") {
            // The JSON content type is set before setBody so that content negotiation can
            // serialize the DTO. If body() cannot decode the response into the requested type, it
            // throws.
            contentType(ContentType.Application.Json)
            setBody(CheckEmailRequestDto(email))
        }.body()

    suspend fun register(request: RegisterRequestDto): ApiResponseDto<MessageResponseDto> =
        client.post("auth/register") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    /**
     * Verifying the email returns a user with a token, which ends the sign-up flow.
     */
    suspend fun verifyEmail(request: VerifyEmailRequestDto): ApiResponseDto<UserWithTokenDto> =
        client.post("auth/verify-email") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    suspend fun resendOtp(request: ResendOtpRequestDto): ApiResponseDto<MessageResponseDto> =
        client.post("auth/resend-otp") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    suspend fun login(request: LoginRequestDto): ApiResponseDto<UserWithTokenDto> =
        client.post("auth/login") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    /**
     * The path is fixed to the Google provider, whatever the request contains.
     */
    suspend fun oauthLogin(request: OAuthLoginRequestDto): ApiResponseDto<UserWithTokenDto> =
        client.post("auth/oauth/google") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    /**
     * Sends no body; the caller's identity has to come from the client's configuration.
     */
    suspend fun me(): ApiResponseDto<MeResponseDto> =
        client.get("auth/me").body()

    /**
     * Posts with no body or content type.
     */
    suspend fun logout(): ApiResponseDto<MessageResponseDto> =
        client.post("auth/logout").body()

    suspend fun requestPasswordReset(request: ResetPasswordRequestDto): ApiResponseDto<MessageResponseDto> =
        client.post("auth/reset-password") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    /**
     * Second step of the reset flow, after requestPasswordReset.
     */
    suspend fun confirmPasswordReset(request: ConfirmResetPasswordRequestDto): ApiResponseDto<MessageResponseDto> =
        client.post("auth/reset-password/confirm") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    suspend fun changePassword(request: ChangePasswordRequestDto): ApiResponseDto<MessageResponseDto> =
        client.post("auth/change-password") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    suspend fun changeUsername(request: ChangeUsernameRequestDto): ApiResponseDto<MessageResponseDto> =
        client.patch("auth/username") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()
}
