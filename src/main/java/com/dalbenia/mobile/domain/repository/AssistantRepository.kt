package com.dalbenia.mobile.domain.repository

import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.domain.error.AppError

/**
 * Conversational tutor.
 *
 * [streamReply] streams a chat reply, [transcribe] / [streamSpeech] cover dictation
 * and read-aloud, and [openVoiceSession] / [endVoiceSession] bracket a live voice
 * session. [fetchConversations] / [fetchGraph] / [fetchBootstrap] / [sendFeedback]
 * are the read/UX calls.
 */
interface AssistantRepository {
    /** Rates a reply identified by [turnId] with [value]. */
    suspend fun sendFeedback(turnId: String, value: Int): AppResult<Unit, AppError>

    /** Greeting + suggestions for the named user. */
    suspend fun fetchBootstrap(name: String): AppResult<AssistantBootstrap, AppError>

    /**
     * Streams one reply: text tokens arrive via [onToken], a blocked message via
     * [onBlocked], the conversation id via [onConversation] and the turn id via [onTurn].
     */
    suspend fun streamReply(
        message: String,
        history: List<ChatTurn>,
        conversationId: String?,
        onToken: suspend (String) -> Unit,
        onBlocked: suspend (topic: String, score: Int) -> Unit,
        onConversation: suspend (id: String) -> Unit,
        onTurn: suspend (turnId: String) -> Unit,
    ): AppResult<Unit, AppError>

    /** Lists prior conversations. */
    suspend fun fetchConversations(): AppResult<List<ChatConversation>, AppError>

    /** One conversation's messages. */
    suspend fun fetchConversation(id: String): AppResult<List<ChatHistoryMessage>, AppError>

    /** Stars or unstars a conversation. */
    suspend fun starConversation(id: String, starred: Boolean): AppResult<Unit, AppError>

    /** Searches the user's conversations. */
    suspend fun searchConversations(query: String): AppResult<List<ChatConversation>, AppError>

    /** Removes one conversation. */
    suspend fun deleteConversation(id: String): AppResult<Unit, AppError>

    /** The user's knowledge graph. */
    suspend fun fetchGraph(): AppResult<KnowledgeGraph, AppError>

    /** Transcribes one WAV recording to its spoken text. */
    suspend fun transcribe(wav: ByteArray): AppResult<String, AppError>

    /** Streams `text` as audio chunks via [onAudio], speaking in [voice] and [lang];
     * [onWords] receives the spoken-word marks. */
    suspend fun streamSpeech(
        text: String,
        voice: String = "",
        lang: String = "es",
        onAudio: suspend (ByteArray) -> Unit,
        onWords: suspend (List<WordMark>) -> Unit,
    ): AppResult<Unit, AppError>

    /**
     * Opens a voice session with the given [voice].
     */
    suspend fun openVoiceSession(voice: String): AppResult<VoiceSessionConfig, AppError>

    /**
     * Ends the voice session [sessionId].
     */
    suspend fun endVoiceSession(sessionId: String): AppResult<Unit, AppError>
}
