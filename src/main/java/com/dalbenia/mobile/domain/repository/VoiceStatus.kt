/*
 * Seven fixed voice states; ordinals follow the declared order, starting at Idle.
 */
package com.dalbenia.mobile.domain.repository

enum class VoiceStatus { Idle, Connecting, Listening, Speaking, Reconnecting, Error, Closed }
