/*
 * Serializable holder for transcribed text, which decodes to an empty string when the field is
 * missing.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class TranscribeDto(val text: String = "")
