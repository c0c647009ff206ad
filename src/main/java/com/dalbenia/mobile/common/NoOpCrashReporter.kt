package com.dalbenia.mobile.common

/**
 * [CrashReporter] for builds without a crash-reporting service: every call is dropped.
 */
object NoOpCrashReporter : CrashReporter {
    override fun recordException(throwable: Throwable, message: String?) = Unit
    override fun log(message: String) = Unit
    override fun setUserId(userId: String?) = Unit
    override fun setUserAttribute(key: String, value: String?) = Unit
    override fun addBreadcrumb(category: String, message: String, data: Map<String, String>) = Unit
}
