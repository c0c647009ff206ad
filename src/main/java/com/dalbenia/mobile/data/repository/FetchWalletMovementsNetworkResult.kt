/*
 * Requests the wallet statement with the given limit and maps each entry to a WalletMovement in
 * API order; any API failure propagates to the caller.
 */
package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.domain.model.WalletMovement

internal suspend fun GamificationRepositoryImpl.fetchWalletMovementsNetworkResult(limit: Int): List<WalletMovement> {
    val list = walletApi.statement(limit = limit).data
    val result = ArrayList<WalletMovement>(list.size)
    for (item in list) {
        result.add(item.toDomain())
    }
    return result
}
