package com.dalbenia.mobile.network.plugin

/**
 * Hook for dropping a cached Bearer token.
 */
fun interface BearerCacheCleaner {
    /** Drops any cached Bearer token. */
    fun clear()
}
