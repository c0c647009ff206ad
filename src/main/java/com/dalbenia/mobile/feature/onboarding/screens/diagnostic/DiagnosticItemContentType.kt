/*
 * Gives every grid index a null content type; reading items[index] still throws when the index is
 * out of range.
 */
package com.dalbenia.mobile.feature.onboarding.screens.diagnostic

private class DiagnosticItemContentType(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
