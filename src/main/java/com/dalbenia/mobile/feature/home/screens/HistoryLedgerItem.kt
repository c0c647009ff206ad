/*
 * Renders the ledger entry at the given index as an XpRow. The lazy-item scope is received but not
 * used.
 */
package com.dalbenia.mobile.feature.home.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dalbenia.mobile.domain.model.LedgerEntry

private class HistoryLedgerItem(
    private val items: List<LedgerEntry>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        XpRow(items[index])
    }
}
