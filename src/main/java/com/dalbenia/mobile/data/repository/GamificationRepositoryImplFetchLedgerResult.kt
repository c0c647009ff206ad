/*
 * Fetches ledger records, passing limit to the API, and converts each into a LedgerEntry, keeping
 * response order.
 */
package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.domain.model.LedgerEntry

suspend fun GamificationRepositoryImpl.fetchLedgerResult(limit: Int): List<LedgerEntry> =
    api.ledger(limit).data.map { it.toDomain() }
