package com.dalbenia.mobile.network.api

import kotlinx.serialization.Serializable

/**
 * 单个选择项 DTO。
 */
@Serializable
data class SummitSelectionDto(
    val value: String,
    val label: String,
    val selected: Boolean,
)
