/*
 * Lets a value-based contentType be used where an index is given, by reading items[index] first.
 */
package com.dalbenia.mobile.feature.home.components.eventos.people

private class ItemContentType(
    private val contentType: (String) -> Any?,
    private val items: List<String>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
