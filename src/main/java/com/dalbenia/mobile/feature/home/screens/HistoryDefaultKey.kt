/*
 * Key function for history lists that returns null for every item.
 */
package com.dalbenia.mobile.feature.home.screens

private object HistoryDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
