package com.dalbenia.mobile.feature.home.networking

// Gives no content type for any tag item.
private object TagNullKey : (Any?) -> Any? {
    /**
     * Ignores its argument, so every tag item shares one null type.
     */
    override fun invoke(it: Any?): Any? = null
}
