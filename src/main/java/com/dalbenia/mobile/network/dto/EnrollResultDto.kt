/*
 * Result record decoded from JSON; absent keys decode to zero and false.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class EnrollResultDto(
    val registered: Int = 0,
    val changed: Boolean = false,
)
