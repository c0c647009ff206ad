/*
 * Implements the assistant repository by running each network operation on the Default coroutine
 * dispatcher and turning its outcome into an AppResult. Every public method has the same shape. A
 * helper function, the api, or a small call object built with this repository does the work, and
 * its return value (or Unit) becomes Success. A thrown exception becomes Failure. A
 * NetworkException supplies its own AppError, coroutine cancellation is rethrown, and anything
 * else is sorted into Network or Unknown by text matches on its message and class name. The
 * repository keeps no mutable state of its own, and no call order is enforced here.
 */
package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.domain.error.AppError
import com.dalbenia.mobile.domain.repository.AssistantBootstrap
import com.dalbenia.mobile.domain.repository.AssistantRepository
import com.dalbenia.mobile.domain.repository.ChatConversation
import com.dalbenia.mobile.domain.repository.ChatHistoryMessage
import com.dalbenia.mobile.domain.repository.ChatTurn
import com.dalbenia.mobile.domain.repository.KnowledgeGraph
import com.dalbenia.mobile.domain.repository.VoiceSessionConfig
import com.dalbenia.mobile.domain.repository.WordMark
import com.dalbenia.mobile.network.NetworkException
import com.dalbenia.mobile.network.api.AssistantApi
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * The api is internal rather than private, so code in the same module that is handed this
 * repository, such as the call objects constructed below with this@AssistantRepositoryImpl, can
 * use it; it is fixed at construction.
 */
class AssistantRepositoryImpl(
    internal val api: AssistantApi,
) : AssistantRepository {
    /**
     * A single Json configuration is created per repository and reused. With encodeDefaults =
     * true, properties still holding their default values are written out instead of being
     * omitted, so encoded output carries every field.
     */
    internal val json = Json { encodeDefaults = true }

    /**
     * Runs one reply stream and forwards its output through the four callbacks while it runs.
     * Success is returned only after the whole stream has finished without throwing. An exception
     * partway through still yields Failure, even though some onToken or other callback calls have
     * already happened, so callers must be ready to discard partial output.
     */
    override suspend fun streamReply(
        message: String,
        history: List<ChatTurn>,
        conversationId: String?,
        onToken: suspend (String) -> Unit,
        onBlocked: suspend (String, Int) -> Unit,
        onConversation: suspend (String) -> Unit,
        onTurn: suspend (String) -> Unit,
    ): AppResult<Unit, AppError> =
        try {
            // withContext suspends the caller until the block ends. Callbacks invoked inside it
            // run under Dispatchers.Default unless the call switches context itself, so a callback
            // that touches UI state must move to the right dispatcher on its own.
            withContext(Dispatchers.Default) {
                // A fresh StreamReplyCall is built for each request and run at once through its
                // invoke operator, receiving this repository together with every argument and
                // callback.
                StreamReplyCall(this@AssistantRepositoryImpl, message, history, conversationId, onToken, onBlocked, onConversation, onTurn)()
            }
            AppResult.Success(Unit)
        } catch (e: NetworkException) {
            AppResult.Failure(e.error)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // The message is preferred. If it is null, the simple class name is used, and for a
            // class without one, such as an anonymous object, the fixed fallback text is used. For
            // example, a ConnectException with no message gives msg = "ConnectException", which
            // the first branch below then matches on "connect".
            val msg = e.message ?: e::class.simpleName ?: "Unknown error"
            when {
                // These are case-insensitive substring checks on the text, tried before the class
                // name. For example, "Read timeout after 30s" and "Connection reset" both become
                // AppError.Network, whatever the exception type.
                msg.contains("timeout", true) || msg.contains("network", true) || msg.contains("connect", true) ->
                    AppResult.Failure(AppError.Network(msg, e))
                // Otherwise the class name decides. "Network" and "Socket" ignore case, but "IO"
                // is case-sensitive, which matters because every name ending in Exception contains
                // a lowercase "io". So IOException matches, while an IllegalStateException whose
                // message lacks the words above falls through to AppError.Unknown.
                e::class.simpleName?.contains("Network", ignoreCase = true) == true ||
                e::class.simpleName?.contains("Socket", ignoreCase = true) == true ||
                e::class.simpleName?.contains("IO") == true ->
                    AppResult.Failure(AppError.Network(msg, e))
                else -> AppResult.Failure(AppError.Unknown(msg, e))
            }
        }

    /**
     * Loads the bootstrap for the given name. The value returned by fetchBootstrapNetworkResult
     * becomes the Success payload, and errors are mapped exactly as in streamReply.
     */
    override suspend fun fetchBootstrap(name: String): AppResult<AssistantBootstrap, AppError> =
        try {
            AppResult.Success(withContext(Dispatchers.Default) { fetchBootstrapNetworkResult(name) })
        } catch (e: NetworkException) {
            AppResult.Failure(e.error)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            val msg = e.message ?: e::class.simpleName ?: "Unknown error"
            when {
                msg.contains("timeout", true) || msg.contains("network", true) || msg.contains("connect", true) ->
                    AppResult.Failure(AppError.Network(msg, e))
                e::class.simpleName?.contains("Network", ignoreCase = true) == true ||
                e::class.simpleName?.contains("Socket", ignoreCase = true) == true ||
                e::class.simpleName?.contains("IO") == true ->
                    AppResult.Failure(AppError.Network(msg, e))
                else -> AppResult.Failure(AppError.Unknown(msg, e))
            }
        }

    /**
     * Sends a feedback value for one turn. The Int is passed through unchanged with no range check
     * here, and Success carries no data.
     */
    override suspend fun sendFeedback(turnId: String, value: Int): AppResult<Unit, AppError> =
        try {
            withContext(Dispatchers.Default) {
                // The call object receives the repository plus both arguments and is invoked
                // immediately; nothing it returns is used.
                SendFeedbackCall(this@AssistantRepositoryImpl, turnId, value)()
            }
            AppResult.Success(Unit)
        } catch (e: NetworkException) {
            AppResult.Failure(e.error)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            val msg = e.message ?: e::class.simpleName ?: "Unknown error"
            when {
                msg.contains("timeout", true) || msg.contains("network", true) || msg.contains("connect", true) ->
                    AppResult.Failure(AppError.Network(msg, e))
                e::class.simpleName?.contains("Network", ignoreCase = true) == true ||
                e::class.simpleName?.contains("Socket", ignoreCase = true) == true ||
                e::class.simpleName?.contains("IO") == true ->
                    AppResult.Failure(AppError.Network(msg, e))
                else -> AppResult.Failure(AppError.Unknown(msg, e))
            }
        }

    /**
     * Returns the list produced by fetchConversationsNetworkResult. An empty list is still a
     * Success, so callers can tell "no conversations" apart from a Failure.
     */
    override suspend fun fetchConversations(): AppResult<List<ChatConversation>, AppError> =
        try {
            AppResult.Success(withContext(Dispatchers.Default) {
                fetchConversationsNetworkResult()
            })
        } catch (e: NetworkException) {
            AppResult.Failure(e.error)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            val msg = e.message ?: e::class.simpleName ?: "Unknown error"
            when {
                msg.contains("timeout", true) || msg.contains("network", true) || msg.contains("connect", true) ->
                    AppResult.Failure(AppError.Network(msg, e))
                e::class.simpleName?.contains("Network", ignoreCase = true) == true ||
                e::class.simpleName?.contains("Socket", ignoreCase = true) == true ||
                e::class.simpleName?.contains("IO") == true ->
                    AppResult.Failure(AppError.Network(msg, e))
                else -> AppResult.Failure(AppError.Unknown(msg, e))
            }
        }

    /**
     * Uses the same wrapping as fetchConversations, with the query handed to the helper untouched.
     * An empty or blank query is not filtered out here.
     */
    override suspend fun searchConversations(query: String): AppResult<List<ChatConversation>, AppError> =
        try {
            AppResult.Success(withContext(Dispatchers.Default) {
                searchConversationsNetworkResult(query)
            })
        } catch (e: NetworkException) {
            AppResult.Failure(e.error)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            val msg = e.message ?: e::class.simpleName ?: "Unknown error"
            when {
                msg.contains("timeout", true) || msg.contains("network", true) || msg.contains("connect", true) ->
                    AppResult.Failure(AppError.Network(msg, e))
                e::class.simpleName?.contains("Network", ignoreCase = true) == true ||
                e::class.simpleName?.contains("Socket", ignoreCase = true) == true ||
                e::class.simpleName?.contains("IO") == true ->
                    AppResult.Failure(AppError.Network(msg, e))
                else -> AppResult.Failure(AppError.Unknown(msg, e))
            }
        }

    /**
     * Loads the messages of one conversation by id and wraps whatever list the helper returns in
     * Success, including an empty one.
     */
    override suspend fun fetchConversation(id: String): AppResult<List<ChatHistoryMessage>, AppError> =
        try {
            AppResult.Success(withContext(Dispatchers.Default) { fetchConversationNetworkResult(id) })
        } catch (e: NetworkException) {
            AppResult.Failure(e.error)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            val msg = e.message ?: e::class.simpleName ?: "Unknown error"
            when {
                msg.contains("timeout", true) || msg.contains("network", true) || msg.contains("connect", true) ->
                    AppResult.Failure(AppError.Network(msg, e))
                e::class.simpleName?.contains("Network", ignoreCase = true) == true ||
                e::class.simpleName?.contains("Socket", ignoreCase = true) == true ||
                e::class.simpleName?.contains("IO") == true ->
                    AppResult.Failure(AppError.Network(msg, e))
                else -> AppResult.Failure(AppError.Unknown(msg, e))
            }
        }

    /**
     * Sets the starred flag through StarConversationCall. The same path serves starring and
     * unstarring, chosen only by the starred argument.
     */
    override suspend fun starConversation(id: String, starred: Boolean): AppResult<Unit, AppError> =
        try {
            withContext(Dispatchers.Default) {
                StarConversationCall(this@AssistantRepositoryImpl, id, starred)()
            }
            AppResult.Success(Unit)
        } catch (e: NetworkException) {
            AppResult.Failure(e.error)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            val msg = e.message ?: e::class.simpleName ?: "Unknown error"
            when {
                msg.contains("timeout", true) || msg.contains("network", true) || msg.contains("connect", true) ->
                    AppResult.Failure(AppError.Network(msg, e))
                e::class.simpleName?.contains("Network", ignoreCase = true) == true ||
                e::class.simpleName?.contains("Socket", ignoreCase = true) == true ||
                e::class.simpleName?.contains("IO") == true ->
                    AppResult.Failure(AppError.Network(msg, e))
                else -> AppResult.Failure(AppError.Unknown(msg, e))
            }
        }

    /**
     * Deletes directly through api rather than through a call object or helper. Whatever
     * deleteConversation returns is discarded, so only a thrown exception can turn the outcome
     * into Failure.
     */
    override suspend fun deleteConversation(id: String): AppResult<Unit, AppError> =
        try {
            withContext(Dispatchers.Default) {
                api.deleteConversation(id)
            }
            AppResult.Success(Unit)
        } catch (e: NetworkException) {
            AppResult.Failure(e.error)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            val msg = e.message ?: e::class.simpleName ?: "Unknown error"
            when {
                msg.contains("timeout", true) || msg.contains("network", true) || msg.contains("connect", true) ->
                    AppResult.Failure(AppError.Network(msg, e))
                e::class.simpleName?.contains("Network", ignoreCase = true) == true ||
                e::class.simpleName?.contains("Socket", ignoreCase = true) == true ||
                e::class.simpleName?.contains("IO") == true ->
                    AppResult.Failure(AppError.Network(msg, e))
                else -> AppResult.Failure(AppError.Unknown(msg, e))
            }
        }

    /**
     * Fetches the knowledge graph and returns the helper's result unchanged inside Success.
     */
    override suspend fun fetchGraph(): AppResult<KnowledgeGraph, AppError> =
        try {
            AppResult.Success(withContext(Dispatchers.Default) { fetchGraphNetworkResult() })
        } catch (e: NetworkException) {
            AppResult.Failure(e.error)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            val msg = e.message ?: e::class.simpleName ?: "Unknown error"
            when {
                msg.contains("timeout", true) || msg.contains("network", true) || msg.contains("connect", true) ->
                    AppResult.Failure(AppError.Network(msg, e))
                e::class.simpleName?.contains("Network", ignoreCase = true) == true ||
                e::class.simpleName?.contains("Socket", ignoreCase = true) == true ||
                e::class.simpleName?.contains("IO") == true ->
                    AppResult.Failure(AppError.Network(msg, e))
                else -> AppResult.Failure(AppError.Unknown(msg, e))
            }
        }

    /**
     * Streams speech for text with the given voice and lang, passing byte chunks to onAudio and
     * WordMark lists to onWords. As with streamReply, callbacks may already have fired when a
     * later exception turns the result into Failure, and they run under Dispatchers.Default.
     */
    override suspend fun streamSpeech(
        text: String,
        voice: String,
        lang: String,
        onAudio: suspend (ByteArray) -> Unit,
        onWords: suspend (List<WordMark>) -> Unit,
    ): AppResult<Unit, AppError> =
        try {
            withContext(Dispatchers.Default) {
                StreamSpeechCall(this@AssistantRepositoryImpl, text, voice, lang, onAudio, onWords)()
            }
            AppResult.Success(Unit)
        } catch (e: NetworkException) {
            AppResult.Failure(e.error)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            val msg = e.message ?: e::class.simpleName ?: "Unknown error"
            when {
                msg.contains("timeout", true) || msg.contains("network", true) || msg.contains("connect", true) ->
                    AppResult.Failure(AppError.Network(msg, e))
                e::class.simpleName?.contains("Network", ignoreCase = true) == true ||
                e::class.simpleName?.contains("Socket", ignoreCase = true) == true ||
                e::class.simpleName?.contains("IO") == true ->
                    AppResult.Failure(AppError.Network(msg, e))
                else -> AppResult.Failure(AppError.Unknown(msg, e))
            }
        }

    /**
     * Submits the WAV bytes for transcription. The String produced by TranscribeCall is the
     * Success payload, and an empty string is still reported as Success.
     */
    override suspend fun transcribe(wav: ByteArray): AppResult<String, AppError> =
        try {
            AppResult.Success(withContext(Dispatchers.Default) { TranscribeCall(this@AssistantRepositoryImpl, wav)() })
        } catch (e: NetworkException) {
            AppResult.Failure(e.error)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            val msg = e.message ?: e::class.simpleName ?: "Unknown error"
            when {
                msg.contains("timeout", true) || msg.contains("network", true) || msg.contains("connect", true) ->
                    AppResult.Failure(AppError.Network(msg, e))
                e::class.simpleName?.contains("Network", ignoreCase = true) == true ||
                e::class.simpleName?.contains("Socket", ignoreCase = true) == true ||
                e::class.simpleName?.contains("IO") == true ->
                    AppResult.Failure(AppError.Network(msg, e))
                else -> AppResult.Failure(AppError.Unknown(msg, e))
            }
        }

    /**
     * Opens a voice session for the given voice. Success carries the VoiceSessionConfig from
     * openVoiceSessionNetworkResult, while Failure means no config was obtained.
     */
    override suspend fun openVoiceSession(voice: String): AppResult<VoiceSessionConfig, AppError> =
        try {
            AppResult.Success(
                withContext(Dispatchers.Default) {
                    openVoiceSessionNetworkResult(voice)
                },
            )
        } catch (e: NetworkException) {
            AppResult.Failure(e.error)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            val msg = e.message ?: e::class.simpleName ?: "Unknown error"
            when {
                msg.contains("timeout", true) || msg.contains("network", true) || msg.contains("connect", true) ->
                    AppResult.Failure(AppError.Network(msg, e))
                e::class.simpleName?.contains("Network", ignoreCase = true) == true ||
                e::class.simpleName?.contains("Socket", ignoreCase = true) == true ||
                e::class.simpleName?.contains("IO") == true ->
                    AppResult.Failure(AppError.Network(msg, e))
                else -> AppResult.Failure(AppError.Unknown(msg, e))
            }
        }

    /**
     * Ends a voice session by id. The helper's return value is ignored, so the outcome is Success
     * whenever it returns without throwing.
     */
    override suspend fun endVoiceSession(sessionId: String): AppResult<Unit, AppError> =
        try {
            withContext(Dispatchers.Default) {
                endVoiceSessionNetworkResult(sessionId)
            }
            AppResult.Success(Unit)
        } catch (e: NetworkException) {
            AppResult.Failure(e.error)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            val msg = e.message ?: e::class.simpleName ?: "Unknown error"
            when {
                msg.contains("timeout", true) || msg.contains("network", true) || msg.contains("connect", true) ->
                    AppResult.Failure(AppError.Network(msg, e))
                e::class.simpleName?.contains("Network", ignoreCase = true) == true ||
                e::class.simpleName?.contains("Socket", ignoreCase = true) == true ||
                e::class.simpleName?.contains("IO") == true ->
                    AppResult.Failure(AppError.Network(msg, e))
                else -> AppResult.Failure(AppError.Unknown(msg, e))
            }
        }
}
