/*
 * Turns a value-based key into an index-based one; an out-of-range index throws.
 */
package com.dalbenia.mobile.feature.home.components.eventos.people

private class ItemKey(
    private val key: (String) -> Any,
    private val items: List<String>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
