/*
 * Installs Ktor bearer authentication on an HTTP client, loading tokens from TokenStorage and
 * refreshing them when the server challenges a request. Refreshes run one at a time. Each refresh
 * reuses tokens that another request already stored, or posts the refresh token, or ends the
 * session when the refresh token is missing or rejected. Requests to the listed public auth
 * endpoints skip the up-front bearer header. clearBearerTokenCache drops the provider's cached
 * tokens so later requests reload them from storage.
 */
package com.dalbenia.mobile.network.plugin

import com.dalbenia.mobile.common.KmpLogger
import com.dalbenia.mobile.domain.auth.SessionEndReason
import com.dalbenia.mobile.domain.auth.SessionInvalidator
import com.dalbenia.mobile.domain.repository.TokenStorage
import com.dalbenia.mobile.network.NetworkConfig
import com.dalbenia.mobile.network.dto.ApiResponseDto
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.authProviders
import io.ktor.client.plugins.auth.providers.BearerAuthProvider
import io.ktor.client.plugins.auth.providers.BearerTokens
import io.ktor.client.plugins.auth.providers.bearer
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

private const val TAG = "AuthPlugin"
/**
 * Matching is by substring of the full URL, so "/auth/oauth/" covers every path below it, and any
 * URL containing one of these fragments anywhere counts as public.
 */
private val PUBLIC_AUTH_ENDPOINTS = listOf("/auth/login", "/auth/register", "/auth/check-email",
    "/auth/verify-email", "/auth/resend-otp", "/auth/refresh", "/auth/reset-password",
    "/auth/reset-password/confirm", "/auth/oauth/")

fun HttpClient.clearBearerTokenCache() {
    // Los errores al limpiar el caché del provider se ignoran.
    runCatching {
        // singleOrNull yields null when zero or several bearer providers are installed, and then
        // nothing is cleared.
        authProviders.filterIsInstance<BearerAuthProvider>().singleOrNull()?.clearToken()
    }
}

fun HttpClientConfig<*>.installBearerAuth(
    tokenStorage: TokenStorage,
    config: NetworkConfig,
    refreshClient: () -> HttpClient,
    sessionInvalidator: () -> SessionInvalidator,
    logger: KmpLogger,
) {
    // Mutex propio: serializa todas las ejecuciones de refreshTokens.
    val refreshMutex = Mutex()

    install(Auth) {
        bearer {
            loadTokens {
                val access = tokenStorage.getAccessToken()
                val refresh = tokenStorage.getRefreshToken()
                // Both tokens must be stored. If either is missing, the result is null and
                // requests carry no bearer header.
                if (access != null && refresh != null) {
                    BearerTokens(accessToken = access, refreshToken = refresh)
                } else {
                    null
                }
            }

            refreshTokens {
                refreshMutex.withLock {
                    val refresh = tokenStorage.getRefreshToken()
                    if (refresh == null) {
                        logger.warn("refresh: sin refresh token → invalidateSession", tag = TAG)
                        sessionInvalidator().invalidateSession(SessionEndReason.RefreshMissing)
                        return@withLock null
                    }

                    // Si otra request ya renovó storage mientras esta esperaba
                    // el lock, devolver esos tokens sin hacer POST.
                    val currentAccess = tokenStorage.getAccessToken()
                    // oldTokens are the ones the failed request used. For example, if the request
                    // went out with A1 and a refresh that finished earlier stored A2, then A2
                    // differs from A1 and is returned with the stored refresh token.
                    val oldAccess = oldTokens?.accessToken
                    if (currentAccess != null && oldAccess != null && currentAccess != oldAccess) {
                        return@withLock BearerTokens(accessToken = currentAccess, refreshToken = refresh)
                    }

                    val refreshResult = runCatching {
                        // The POST goes through the client returned by refreshClient, which is
                        // called again on every refresh. The relative path resolves against that
                        // client's base URL.
                        refreshClient().post("auth/refresh") {
                            contentType(ContentType.Application.Json)
                            setBody(RefreshTokenRequestDto(refreshToken = refresh))
                        }
                    }

                    val refreshResponse = refreshResult.getOrElse { error ->
                        val status = (error as? ClientRequestException)?.response?.status?.value
                        when (status) {
                            401, 403, 404 -> {
                                logger.warn("refresh: $status → sesión terminal, invalidateSession", tag = TAG)
                                sessionInvalidator().invalidateSession(SessionEndReason.RefreshRevoked)
                            }
                            else -> {
                                logger.warn("refresh: fallo transitorio ($status), conservo sesión", tag = TAG)
                            }
                        }
                        // Returning null ends the refresh attempt, so the original unauthorized
                        // response reaches the caller.
                        return@withLock null
                    }

                    // A body that fails to parse also returns null without invalidating the
                    // session.
                    val envelope = runCatching {
                        refreshResponse.body<ApiResponseDto<RefreshTokenResponseDto>>()
                    }.getOrNull() ?: return@withLock null

                    val newAccess = envelope.data.accessToken ?: return@withLock null
                    // When the response omits a refresh token, the current one is kept.
                    val newRefresh = envelope.data.refreshToken ?: refresh

                    // Si los tokens se borraron mientras el refresh estaba en vuelo,
                    // no se vuelven a persistir.
                    if (tokenStorage.getRefreshToken() == null) return@withLock null

                    // Storage is written before returning, so requests that were waiting on the
                    // mutex see the new access token in the check above.
                    tokenStorage.saveTokens(newAccess, newRefresh)
                    BearerTokens(accessToken = newAccess, refreshToken = newRefresh)
                }
            }

            // Returning true attaches the token before any challenge. Public endpoints return
            // false and are sent without it.
            sendWithoutRequest { request ->
                val url = request.url.buildString()
                PUBLIC_AUTH_ENDPOINTS.none { url.contains(it) }
            }
        }
    }
}
