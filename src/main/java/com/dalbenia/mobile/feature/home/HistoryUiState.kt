/*
 * Immutable state for the history screen: loading flag, selected tab, and the XP and coin lists.
 */
package com.dalbenia.mobile.feature.home

import com.dalbenia.mobile.domain.model.LedgerEntry
import com.dalbenia.mobile.domain.model.WalletMovement

data class HistoryUiState(
    val loading: Boolean = true,
    val tab: HistoryTab = HistoryTab.Xp,
    val xp: List<LedgerEntry> = emptyList(),
    val coins: List<WalletMovement> = emptyList(),
)
