package com.dalbenia.mobile.common

/**
 * Cross-cutting crash / breadcrumb reporter. Distinct from [AnalyticsTracker] —
 * analytics captures product behavior (screens, taps, funnels) whereas crash
 * reporting captures exceptions and the trail of breadcrumbs leading up to
 * them.
 */
interface CrashReporter {
    /**
     * The message is optional context kept alongside the throwable.
     */
    fun recordException(throwable: Throwable, message: String? = null)
    fun log(message: String)
    fun setUserId(userId: String?)
    fun setUserAttribute(key: String, value: String?)
    /**
     * Breadcrumb data takes only string values, unlike analytics properties, which accept Any.
     */
    fun addBreadcrumb(category: String, message: String, data: Map<String, String> = emptyMap())
}
