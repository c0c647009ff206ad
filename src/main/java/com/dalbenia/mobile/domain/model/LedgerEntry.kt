/*
 * Immutable ledger record of one event's XP change, its multiplier and a createdAt string.
 */
package com.dalbenia.mobile.domain.model

data class LedgerEntry(
    val id: String,
    val eventType: String,
    val xpDelta: Int,
    val multiplier: Double,
    val createdAt: String
)
