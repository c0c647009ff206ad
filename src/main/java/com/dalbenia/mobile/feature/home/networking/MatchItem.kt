/*
 * Draws the match at an index as a MatchCard. Its two callbacks use the shared portal to open the
 * connect sheet and the compatibility sheet for that same match.
 */
package com.dalbenia.mobile.feature.home.networking

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dalbenia.mobile.designsystem.components.sheet.SheetPortal
import com.dalbenia.mobile.domain.model.NetworkingMatch

private class MatchItem(private val items: List<Any?>, private val portal: SheetPortal) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        // The cast throws if the item at this index is not a NetworkingMatch.
        val m = items[index] as NetworkingMatch
        MatchCard(m, { portal.showConnect(m) }, { portal.showCompatibility(m) })
    }
}
