package com.dalbenia.mobile.common

/**
 * Cross-platform logging facade. [KermitKmpLogger] logs through Kermit;
 * [InMemoryLogger] records calls for assertions in tests.
 *
 * Every method takes an optional [tag] override for call sites that want to
 * tag outside the implementation's default tag — defaults to null so callers
 * don't have to think about it.
 */
interface KmpLogger {
    /**
     * Null throwable means none is attached. A null tag leaves the choice to the implementation,
     * such as a default tag.
     */
    fun verbose(message: String, throwable: Throwable? = null, tag: String? = null)
    fun debug(message: String, throwable: Throwable? = null, tag: String? = null)
    fun info(message: String, throwable: Throwable? = null, tag: String? = null)
    fun warn(message: String, throwable: Throwable? = null, tag: String? = null)
    fun error(message: String, throwable: Throwable? = null, tag: String? = null)
}
