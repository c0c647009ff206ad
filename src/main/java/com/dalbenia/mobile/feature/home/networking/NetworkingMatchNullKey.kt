package com.dalbenia.mobile.feature.home.networking

// Gives no content type for any match item.
private object NetworkingMatchNullKey : (Any?) -> Any? {
    /**
     * Ignores its argument, so every match item shares one null type.
     */
    override fun invoke(it: Any?): Any? = null
}
