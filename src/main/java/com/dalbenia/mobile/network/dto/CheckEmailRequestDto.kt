/*
 * Serializable wrapper for a single required email string; kotlinx decoding fails without it.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class CheckEmailRequestDto(val email: String)
