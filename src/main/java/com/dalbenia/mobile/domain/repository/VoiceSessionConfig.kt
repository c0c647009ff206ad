/*
 * Immutable value grouping a voice session's expiry, voice, model, tier, budget and id.
 */
package com.dalbenia.mobile.domain.repository

data class VoiceSessionConfig(
    val expiresAt: Long,
    val voice: String,
    val model: String,
    val tier: String,
    val budgetSeconds: Int,
    val sessionId: String,
)
