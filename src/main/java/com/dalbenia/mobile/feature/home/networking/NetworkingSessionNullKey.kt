package com.dalbenia.mobile.feature.home.networking

// Gives no content type for any session item.
private object NetworkingSessionNullKey : (Any?) -> Any? {
    /**
     * Ignores its argument, so every session item shares one null type.
     */
    override fun invoke(it: Any?): Any? = null
}
