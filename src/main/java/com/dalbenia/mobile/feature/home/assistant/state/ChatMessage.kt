package com.dalbenia.mobile.feature.home.assistant.state

/**
 * 单条对话消息。
 */
data class ChatMessage(
    val id: Long,
    val role: Role,
    val text: String,
    /** 回答所属的一轮对话 id；可空 */
    val turnId: String? = null,
    /** 反馈状态 */
    val feedback: Int = 0,
    /** 创建时间戳 */
    val createdAt: Long = 0L,
    /**
     * 打字机已揭示的字符数。
     * Int.MAX_VALUE 表示完整显示。
     */
    val revealed: Int = Int.MAX_VALUE,
) {
    /** 当前可渲染的文本（打字机已揭示的前缀） */
    val revealedText: String
        get() = if (revealed >= text.length) text else text.take(revealed)

    /** 是否仍在打字机揭示中 */
    val revealing: Boolean get() = revealed < text.length
}
