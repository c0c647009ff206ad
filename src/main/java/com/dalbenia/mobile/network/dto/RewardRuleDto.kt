/*
 * Decodes one reward rule: the coins and XP an event type grants. Missing amounts default to zero,
 * and a missing active flag means the rule is active.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
data class RewardRuleDto(
    @JsonNames("eventType")
    val eventType: String,
    val coins: Int = 0,
    val xp: Int = 0,
    val active: Boolean = true
)
