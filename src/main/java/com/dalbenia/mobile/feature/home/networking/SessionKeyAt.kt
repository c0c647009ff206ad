/*
 * Returns the key function's result for items[index]; a bad index throws.
 */
package com.dalbenia.mobile.feature.home.networking

private class SessionKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
