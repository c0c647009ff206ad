/*
 * Renders the list row at a given index from a string list: the value's label, whether it is
 * selected, an optional flag and a toggle callback all go to CheckRow.
 */
package com.dalbenia.mobile.feature.home.components.eventos.people

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

private class ItemContent(
    private val items: List<String>,
    private val labelOf: (String) -> String,
    private val selected: Set<String>,
    private val showFlags: Boolean,
    private val onToggle: (String) -> Unit
) : @Composable LazyItemScope.(index: Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, so the list has to use items.size as its item count.
        val v = items[index]
        // The click lambda is remembered per onToggle and value, so it is rebuilt only when either
        // changes.
        CheckRow(
            label = labelOf(v),
            checked = v in selected,
            flag = if (showFlags) v else null,
            onClick = remember(onToggle, v) { { onToggle(v) } }
        )
    }
}
