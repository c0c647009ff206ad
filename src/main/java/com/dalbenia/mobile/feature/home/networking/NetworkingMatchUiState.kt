/*
 * Screen state for the match list, which starts out loading.
 */
package com.dalbenia.mobile.feature.home.networking

import com.dalbenia.mobile.domain.model.NetworkingMatch

data class NetworkingMatchUiState(
    val loading: Boolean = true,
    val failed: Boolean = false,
    val matches: List<NetworkingMatch> = emptyList(),
) {
    /**
     * True only after a load succeeded and returned no matches.
     */
    val isEmpty: Boolean get() = !loading && !failed && matches.isEmpty()
}
