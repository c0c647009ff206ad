/*
 * Turns a (scope, index, item) span function into the (scope, index) form a lazy grid asks for, by
 * looking up items[index] and passing it as the third argument.
 */
package com.dalbenia.mobile.feature.onboarding.screens.diagnostic

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class DiagnosticItemSpan(
    private val span: (LazyGridItemSpanScope, Int, Any?) -> GridItemSpan,
    private val items: List<Any?>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, index, items[index])
}
