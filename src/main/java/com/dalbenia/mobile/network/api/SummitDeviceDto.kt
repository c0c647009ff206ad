/*
 * Kotlinx-serializable record of device platform, model, OS version and app version strings.
 */
package com.dalbenia.mobile.network.api

import kotlinx.serialization.Serializable

@Serializable
data class SummitDeviceDto(
    val platform: String,
    val model: String,
    val osVersion: String,
    val appVersion: String,
)
