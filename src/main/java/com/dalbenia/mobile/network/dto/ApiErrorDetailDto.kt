/*
 * Models one serializable error detail made of four optional text fields.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

/**
 * Null defaults let decoding succeed when any field is missing.
 */
@Serializable
data class ApiErrorDetailDto(
    val field: String? = null,
    val code: String? = null,
    val message: String? = null,
    val value: String? = null,
)
