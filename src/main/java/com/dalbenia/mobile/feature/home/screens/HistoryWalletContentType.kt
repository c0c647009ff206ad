/*
 * Turns a wallet row index into a content type by applying the supplied function to the movement
 * at that index.
 */
package com.dalbenia.mobile.feature.home.screens

import com.dalbenia.mobile.domain.model.WalletMovement

private class HistoryWalletContentType(
    private val contentType: (WalletMovement) -> Any?,
    private val items: List<WalletMovement>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
