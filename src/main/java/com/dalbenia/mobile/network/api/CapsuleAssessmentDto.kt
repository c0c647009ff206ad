/*
 * Plain kotlinx.serialization data holder for one assessment item; itemType and bloomLevel stay
 * raw strings, unchecked.
 */
package com.dalbenia.mobile.network.api

import kotlinx.serialization.Serializable

@Serializable
data class CapsuleAssessmentDto(
    val itemId: String,
    val position: Int,
    val itemType: String,
    val bloomLevel: String,
    val difficultyElo: Int,
)
