package com.dalbenia.mobile.feature.home.assistant.state

/** 语音播放界面状态。 */
data class PlaybackUi(
    /** 当前正在播放的消息 id（null = 无） */
    val playingMessageId: Long? = null,
    /** 加载中 */
    val loading: Boolean = false,
    /** 当前高亮词的区间 */
    val activeWordStart: Int = -1,
    val activeWordEnd: Int = -1,
    /** 播放进度 */
    val fraction: Float = 0f,
)
