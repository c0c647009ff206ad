/*
 * Content-type function that ignores its argument and always returns null.
 */
package com.dalbenia.mobile.feature.home.components.eventos.people

private object NoContentType : (Any?) -> Any? {
    override fun invoke(index: Any?) = null
}
