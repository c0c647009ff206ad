/*
 * Season record decoded from JSON via kotlinx.serialization; each property has a default, so
 * missing keys decode without error.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * JsonNames is experimental, hence the opt-in.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class SeasonDto(
    val id: String = "",
    val name: String = "",
    @JsonNames("endsAt")
    val endsAt: String = "",
    val active: Boolean = false,
)
