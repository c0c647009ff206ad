// Google sign-in of the auth screen, through the sign-in stand-in of stubs/ (a sign-in service is
// not rebuilt): the ID token comes from the stand-in's `stand-in/google/id-token` under the API base
// URL instead of an account picker; the app then signs in with it through `auth/oauth/google`.
package com.dalbenia.mobile.feature.auth.oauth

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.koin.compose.koinInject

/**
 * Returns the click of "Continuar con Google": it asks for an ID token for [webClientId] and
 * hands it to [onSuccess], or the failure's message to [onFailure].
 */
@Composable
fun rememberGoogleSignIn(
    webClientId: String,
    onSuccess: (String) -> Unit,
    onFailure: (String) -> Unit,
): () -> Unit {
    val client = koinInject<HttpClient>()
    val scope = rememberCoroutineScope()
    val success by rememberUpdatedState(onSuccess)
    val failure by rememberUpdatedState(onFailure)
    return remember(webClientId, client, scope) {
        {
            scope.launch {
                val idToken = try {
                    client.post("stand-in/google/id-token") {
                        contentType(ContentType.Application.Json)
                        setBody(buildJsonObject { put("client_id", webClientId) })
                    }.body<JsonObject>().getValue("id_token").jsonPrimitive.content
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    return@launch failure(e.message.orEmpty())
                }
                success(idToken)
            }
        }
    }
}
