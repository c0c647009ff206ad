/*
 * Renders the wallet movement at the given index as a CoinRow. The lazy-item scope is received but
 * not used.
 */
package com.dalbenia.mobile.feature.home.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dalbenia.mobile.domain.model.WalletMovement

private class HistoryWalletItem(
    private val items: List<WalletMovement>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        CoinRow(items[index])
    }
}
