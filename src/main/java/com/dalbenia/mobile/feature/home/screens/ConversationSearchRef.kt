/*
 * Wraps the view model as a plain (String) -> Unit, forwarding each query to vm.search.
 */
package com.dalbenia.mobile.feature.home.screens

import com.dalbenia.mobile.feature.home.ConversationHistoryViewModel

internal class ConversationSearchRef(
    private val vm: ConversationHistoryViewModel,
) : (String) -> Unit {
    override fun invoke(query: String) = vm.search(query)
}
