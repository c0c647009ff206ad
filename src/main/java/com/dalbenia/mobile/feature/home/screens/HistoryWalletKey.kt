/*
 * Gives a wallet row's key by applying the supplied key function to the movement at that index.
 */
package com.dalbenia.mobile.feature.home.screens

import com.dalbenia.mobile.domain.model.WalletMovement

private class HistoryWalletKey(
    private val key: (WalletMovement) -> Any,
    private val items: List<WalletMovement>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
