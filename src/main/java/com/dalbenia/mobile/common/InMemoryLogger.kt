package com.dalbenia.mobile.common

import co.touchlab.kermit.Severity

/**
 * Test double for [KmpLogger]: records every call so assertions can verify
 * which tag + severity + message was produced, and whether a throwable was
 * forwarded. Thread-safe enough for single-threaded unit tests — not a
 * production concurrent-logger implementation.
 */
class InMemoryLogger : KmpLogger {
    /**
     * Data-class equality lets tests compare whole entries. Throwable uses reference equality
     * unless it overrides equals, so expected entries need the same throwable instance.
     */
    data class Entry(
        val severity: Severity,
        val tag: String?,
        val message: String,
        val throwable: Throwable?,
    )

    /**
     * Not synchronized, so calls from several threads at once may lose entries.
     */
    private val _entries = mutableListOf<Entry>()
    /**
     * Returns a copy. A list read earlier stays the same after later log calls.
     */
    val entries: List<Entry> get() = _entries.toList()

    override fun verbose(message: String, throwable: Throwable?, tag: String?) {
        _entries += Entry(Severity.Verbose, tag, message, throwable)
    }

    override fun debug(message: String, throwable: Throwable?, tag: String?) {
        _entries += Entry(Severity.Debug, tag, message, throwable)
    }

    override fun info(message: String, throwable: Throwable?, tag: String?) {
        _entries += Entry(Severity.Info, tag, message, throwable)
    }

    override fun warn(message: String, throwable: Throwable?, tag: String?) {
        _entries += Entry(Severity.Warn, tag, message, throwable)
    }

    override fun error(message: String, throwable: Throwable?, tag: String?) {
        _entries += Entry(Severity.Error, tag, message, throwable)
    }
}
