/*
 * Draws the tag string at an index as a TagChip. The label comes from tagLabelFor with the
 * catalog, and the chip is highlighted when the highlight set holds the raw tag.
 */
package com.dalbenia.mobile.feature.home.networking

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class TagItem(
    private val items: List<Any?>,
    private val highlight: Set<String>,
    private val catalog: List<Any?>,
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        val tag = items[index] as String
        TagChip(tagLabelFor(catalog, tag), highlight.contains(tag))
    }
}
