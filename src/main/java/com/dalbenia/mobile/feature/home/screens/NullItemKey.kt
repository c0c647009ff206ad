/*
 * A function object that ignores its argument and always returns null.
 */
package com.dalbenia.mobile.feature.home.screens

private object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
