/*
 * Turns an (index, item) key function into an index-only one by looking up items[index] before
 * calling it.
 */
package com.dalbenia.mobile.feature.onboarding.screens.diagnostic

private class DiagnosticItemKey(private val key: (Int, Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
