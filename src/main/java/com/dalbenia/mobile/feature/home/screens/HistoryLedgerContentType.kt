/*
 * Turns a ledger row index into a content type by applying the supplied function to the entry at
 * that index.
 */
package com.dalbenia.mobile.feature.home.screens

import com.dalbenia.mobile.domain.model.LedgerEntry

private class HistoryLedgerContentType(
    private val contentType: (LedgerEntry) -> Any?,
    private val items: List<LedgerEntry>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
