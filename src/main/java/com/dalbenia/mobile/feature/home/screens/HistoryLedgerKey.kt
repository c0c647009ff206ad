/*
 * Gives a ledger row's key by applying the supplied key function to the entry at that index.
 */
package com.dalbenia.mobile.feature.home.screens

import com.dalbenia.mobile.domain.model.LedgerEntry

private class HistoryLedgerKey(
    private val key: (LedgerEntry) -> Any,
    private val items: List<LedgerEntry>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
