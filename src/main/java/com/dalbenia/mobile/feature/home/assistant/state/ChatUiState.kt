/*
 * Holds the immutable state of the home chat area: messages, draft input, intro greeting progress,
 * conversation details, voice recording and the playback voice. Getters derive flags from stored
 * fields, so callers change only base fields through copy.
 */
package com.dalbenia.mobile.feature.home.assistant.state

/**
 * 首页对话区状态。
 */
data class ChatUiState(
    /** 当前会话的消息 */
    val messages: List<ChatMessage> = emptyList(),
    val input: String = "",
    /** 正在等待 AI 应答（禁止发送） */
    val isTyping: Boolean = false,
    val intro: IntroPhase = IntroPhase.Idle,
    /** 本次开场话术（用于打字机逐字揭示） */
    val greeting: String = "",
    /** 开场打字机已揭示的字符数 */
    val greetingShown: Int = 0,
    /** 示范问题是否显示 */
    val showSuggestions: Boolean = false,
    /** 本次开场展示的示范问题 */
    val suggestions: List<String> = emptyList(),
    /** 屏蔽：为 true 时禁止发送 */
    val blocked: Boolean = false,
    val blockedMessage: String = "",

    // ── 多轮会话 ──
    /** 当前会话 id（null = 新会话） */
    val conversationId: String? = null,
    val conversationTitle: String = "",
    val conversationStarred: Boolean = false,
    /** 待定位的消息 id */
    val focusMessageId: Long? = null,
    /** 高亮关键词 */
    val highlightQuery: String? = null,

    // ── 语音输入 ──
    val isRecording: Boolean = false,
    /** 录音音量强度 */
    val recordingAmplitude: Float = 0f,
    /** 转写中 */
    val transcribing: Boolean = false,

    /** 语音播放人声 */
    val voiceProfile: VoiceGender = VoiceGender.Female,
) {
    /** 无消息 */
    val isEmpty: Boolean get() = messages.isEmpty()
    /**
     * A null conversationId marks a new, unsaved conversation, which has nothing to manage yet.
     */
    val canManageConversation: Boolean get() = conversationId != null
    /** 可发送：有输入、未生成中、未被屏蔽 */
    val canSend: Boolean get() = input.isNotBlank() && !isTyping && !blocked

    /**
     * take clamps to the text length, so "Hello" with greetingShown 9 still yields "Hello".
     */
    val revealedGreeting: String get() = greeting.take(greetingShown)
    /**
     * Each of these flags checks one phase, so at most one is true, and none is true while Idle.
     */
    val greetingTyping: Boolean get() = intro == IntroPhase.Greeting
    val awakening: Boolean get() = intro == IntroPhase.Awakening
    val ready: Boolean get() = intro == IntroPhase.Ready
}
