package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

/** A single chat token; `t` is empty when absent. */
@Serializable
data class ChatTokenDto(val t: String = "")
