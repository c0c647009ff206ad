/*
 * Wraps the assistant's HTTP endpoints on a shared Ktor client, turning each call into typed
 * results or callbacks. The one-shot calls either unwrap `data` from an ApiResponseDto envelope or
 * send a request and ignore the reply. Chat and TTS instead keep the response open and parse
 * server-sent events line by line. The most recent `event:` name selects how each following
 * `data:` line is decoded and which callback receives it. Nothing is stored between calls except
 * the client and a JSON decoder, and the streaming methods return only when the stream ends or a
 * frame throws.
 */
package com.dalbenia.mobile.network.api

import com.dalbenia.mobile.network.dto.ApiResponseDto
import com.dalbenia.mobile.network.dto.BootstrapDto
import com.dalbenia.mobile.network.dto.ChatBlockedDto
import com.dalbenia.mobile.network.dto.ChatConversationEventDto
import com.dalbenia.mobile.network.dto.ChatRequestDto
import com.dalbenia.mobile.network.dto.ChatTokenDto
import com.dalbenia.mobile.network.dto.ConversationDto
import com.dalbenia.mobile.network.dto.ConversationMessageDto
import com.dalbenia.mobile.network.dto.FeedbackRequestDto
import com.dalbenia.mobile.network.dto.KnowledgeGraphDto
import com.dalbenia.mobile.network.dto.StarRequestDto
import com.dalbenia.mobile.network.dto.TranscribeDto
import com.dalbenia.mobile.network.dto.TtsAudioEventDto
import com.dalbenia.mobile.network.dto.TtsRequestDto
import com.dalbenia.mobile.network.dto.TtsWordsEventDto
import com.dalbenia.mobile.network.dto.VoiceEndRequestDto
import com.dalbenia.mobile.network.dto.VoiceTokenDto
import com.dalbenia.mobile.network.dto.VoiceTokenRequestDto
import com.dalbenia.mobile.network.dto.WordMarkDto

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.accept
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.encodeURLParameter
import io.ktor.utils.io.readUTF8Line

import kotlin.io.encoding.Base64

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * Assistant endpoints. Chat and TTS are server-sent event streams, read line by
 * line from the raw [bodyAsChannel]; the other calls unwrap an [ApiResponseDto].
 */
class AssistantApi(private val client: HttpClient) {

    /**
     * Used only for the SSE `data:` payloads, which are parsed by hand rather than through
     * `body<>()`; unknown fields in a frame are skipped instead of failing the decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * POST summit/assistant/chat → SSE. Fires [onToken] per non-empty token,
     * [onBlocked] on a `blocked` frame, and [onConversation] / [onTurn] for the
     * non-empty persistence ids. An `error` event throws.
     */
    suspend fun chatStream(
        request: ChatRequestDto,
        onToken: suspend (String) -> Unit,
        onBlocked: suspend (String, Int) -> Unit,
        onConversation: suspend (String) -> Unit,
        onTurn: suspend (String) -> Unit,
    ) {
        // preparePost plus execute keeps the response open while the block runs, so the body is
        // streamed instead of buffered, and the response is released when the block returns or
        // throws.
        client.preparePost("summit/assistant/chat") {
            contentType(ContentType.Application.Json)
            accept(ContentType.Text.EventStream)
            setBody(request)
        }.execute { response ->
            val channel = response.bodyAsChannel()
            // Holds the name from the last `event:` line, and applies to every `data:` line until
            // a blank line clears it.
            var event = ""
            while (true) {
                // A null from readUTF8Line marks the end of the stream; every callback has already
                // been awaited by then, so the method returns after the final frame.
                val line = channel.readUTF8Line() ?: break
                when {
                    // Drops the six-character `event:` prefix, so `event: token` gives `token`.
                    line.startsWith("event:") -> event = line.substring(6).trim()
                    line.startsWith("data:") -> {
                        // Drops the five-character `data:` prefix, and each data line is decoded
                        // on its own under the current event name. Unknown event names do nothing.
                        // A payload that does not match its DTO throws from decodeFromString,
                        // which ends the stream.
                        val data = line.substring(5).trim()
                        when (event) {
                            "token" -> json.decodeFromString<ChatTokenDto>(data).t
                                .takeIf { it.isNotEmpty() }?.let { onToken(it) }
                            "blocked" -> json.decodeFromString<ChatBlockedDto>(data)
                                .let { onBlocked(it.message, it.retryAfter) }
                            "conversation" -> json.decodeFromString<ChatConversationEventDto>(data).id
                                .takeIf { it.isNotEmpty() }?.let { onConversation(it) }
                            "turn" -> json.decodeFromString<ChatConversationEventDto>(data).id
                                .takeIf { it.isNotEmpty() }?.let { onTurn(it) }
                            "error" -> error("assistant stream error: $data")
                        }
                    }
                    // A blank line closes an SSE frame. A later `data:` line with no new `event:`
                    // line then matches no branch and is dropped.
                    line.isEmpty() -> event = ""
                }
            }
        }
    }

    /** GET summit/assistant/bootstrap?name= (the name is omitted when blank). */
    suspend fun getBootstrap(name: String): BootstrapDto {
        // The parameter is percent-encoded, so the name "Ana María" becomes
        // `?name=Ana%20Mar%C3%ADa`. A blank name sends no query string at all.
        val q = if (name.isBlank()) "" else "?name=${name.encodeURLParameter()}"
        return client.get("summit/assistant/bootstrap$q")
            .body<ApiResponseDto<BootstrapDto>>().data
    }

    // -- History --------------------------------------------------------

    /** GET summit/assistant/conversations?limit=&offset=&q= (q is omitted when null or blank). */
    suspend fun listConversations(limit: Int = 50, offset: Int = 0, q: String? = null): List<ConversationDto> {
        // The search term begins with `&` because limit and offset are always present. For
        // example, limit 20, offset 40 and q "tax" give `?limit=20&offset=40&q=tax`.
        val search = if (q.isNullOrBlank()) "" else "&q=${q.encodeURLParameter()}"
        return client.get("summit/assistant/conversations?limit=$limit&offset=$offset$search")
            .body<ApiResponseDto<List<ConversationDto>>>().data
    }

    /** GET summit/assistant/conversations/{id} — the stored messages for a conversation. */
    suspend fun getConversation(id: String): List<ConversationMessageDto> =
        client.get("summit/assistant/conversations/$id")
            .body<ApiResponseDto<List<ConversationMessageDto>>>().data

    /** PATCH summit/assistant/conversations/{id}/star. */
    suspend fun starConversation(id: String, starred: Boolean) {
        // The new starred state travels in the JSON body, so the same call both stars and unstars.
        client.patch("summit/assistant/conversations/$id/star") {
            contentType(ContentType.Application.Json)
            setBody(StarRequestDto(starred))
        }
    }

    /** DELETE summit/assistant/conversations/{id}. */
    suspend fun deleteConversation(id: String) {
        client.delete("summit/assistant/conversations/$id")
    }

    // -- Graph view ------------------------------------------------------

    /** GET summit/assistant/graph — the knowledge graph. */
    suspend fun getGraph(): KnowledgeGraphDto =
        client.get("summit/assistant/graph")
            .body<ApiResponseDto<KnowledgeGraphDto>>().data

    /** POST summit/assistant/feedback — the response body is ignored. */
    suspend fun sendFeedback(turnId: String, value: Int) {
        // The value is sent as given, and nothing here limits its range.
        client.post("summit/assistant/feedback") {
            contentType(ContentType.Application.Json)
            setBody(FeedbackRequestDto(turnId, value))
        }
    }

    /**
     * POST summit/assistant/tts → SSE of base64 `audio` and `words` events.
     * Decodes each chunk to bytes for [onAudio] and forwards word timing to
     * [onWords]. An `error` event throws.
     */
    suspend fun ttsStream(
        text: String,
        voice: String = "",
        lang: String = "es",
        onAudio: suspend (ByteArray) -> Unit,
        onWords: suspend (List<WordMarkDto>) -> Unit,
    ) {
        // Uses the same streaming pattern and event-name state machine as chatStream.
        client.preparePost("summit/assistant/tts") {
            contentType(ContentType.Application.Json)
            accept(ContentType.Text.EventStream)
            setBody(TtsRequestDto(text, voice, lang))
        }.execute { response ->
            val channel = response.bodyAsChannel()
            // Reset by blank lines exactly as in chatStream, so `audio` and `words` frames must
            // each carry their own `event:` line.
            var event = ""
            while (true) {
                val line = channel.readUTF8Line() ?: break
                when {
                    line.startsWith("event:") -> event = line.substring(6).trim()
                    line.startsWith("data:") -> {
                        val data = line.substring(5).trim()
                        // Audio payloads are standard base64. Each chunk is decoded and handed
                        // over before the next line is read, so onAudio sees chunks in stream
                        // order, and malformed base64 throws and ends the stream.
                        when (event) {
                            "audio" -> onAudio(Base64.decode(json.decodeFromString<TtsAudioEventDto>(data).audio))
                            "words" -> onWords(json.decodeFromString<TtsWordsEventDto>(data).words)
                            "error" -> error("tts stream error: $data")
                        }
                    }
                    // The blank line ends the frame here too.
                    line.isEmpty() -> event = ""
                }
            }
        }
    }

    /** POST summit/assistant/transcribe (`audio/wav`) → the transcribed text. */
    suspend fun transcribe(wav: ByteArray): String =
        client.post("summit/assistant/transcribe") {
            // The WAV bytes are sent raw, not in JSON, while the reply still comes in the
            // ApiResponseDto envelope and only its text is returned.
            contentType(ContentType("audio", "wav"))
            setBody(wav)
        }.body<ApiResponseDto<TranscribeDto>>().data.text

    /** POST summit/assistant/voice/token → a voice token for the given voice. */
    suspend fun voiceToken(voice: String): VoiceTokenDto =
        client.post("summit/assistant/voice/token") {
            // The voice name is wrapped in a JSON request body, and the whole token object from
            // the envelope is returned.
            contentType(ContentType.Application.Json)
            setBody(VoiceTokenRequestDto(voice))
        }.body<ApiResponseDto<VoiceTokenDto>>().data

    /** POST summit/assistant/voice/end → ends the voice session; the response body is ignored. */
    suspend fun voiceEnd(sessionId: String) {
        // The session id goes in the JSON body. Because the reply is not read, only failures
        // raised by the client itself reach the caller.
        client.post("summit/assistant/voice/end") {
            contentType(ContentType.Application.Json)
            setBody(VoiceEndRequestDto(sessionId))
        }
    }
}
