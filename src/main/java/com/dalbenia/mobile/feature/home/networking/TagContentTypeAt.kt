/*
 * Returns what contentType gives for items[index]; an out-of-range index throws
 * IndexOutOfBoundsException.
 */
package com.dalbenia.mobile.feature.home.networking

private class TagContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
