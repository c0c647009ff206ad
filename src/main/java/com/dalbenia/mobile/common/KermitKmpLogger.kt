package com.dalbenia.mobile.common

import co.touchlab.kermit.Logger

/**
 * Production [KmpLogger] backed by Kermit. Each call fans out to a
 * `Logger.withTag(tag ?: defaultTag)` so platform writers see consistent
 * tags without feature code having to thread the tag through every call site.
 */
class KermitKmpLogger(private val defaultTag: String = "DALBENIA") : KmpLogger {
    /**
     * Only a null tag falls back to defaultTag. An empty string is passed through unchanged.
     */
    override fun verbose(message: String, throwable: Throwable?, tag: String?) {
        // The message is already built, so the lambda defers no formatting. It only fits Kermit's
        // lazy-message signature.
        Logger.withTag(tag ?: defaultTag).v(throwable = throwable) { message }
    }

    override fun debug(message: String, throwable: Throwable?, tag: String?) {
        Logger.withTag(tag ?: defaultTag).d(throwable = throwable) { message }
    }

    override fun info(message: String, throwable: Throwable?, tag: String?) {
        Logger.withTag(tag ?: defaultTag).i(throwable = throwable) { message }
    }

    override fun warn(message: String, throwable: Throwable?, tag: String?) {
        Logger.withTag(tag ?: defaultTag).w(throwable = throwable) { message }
    }

    override fun error(message: String, throwable: Throwable?, tag: String?) {
        Logger.withTag(tag ?: defaultTag).e(throwable = throwable) { message }
    }
}
