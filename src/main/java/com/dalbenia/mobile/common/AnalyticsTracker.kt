package com.dalbenia.mobile.common

/**
 * Transport-agnostic analytics facade.
 */
interface AnalyticsTracker {
    /** Track a custom event. */
    fun track(eventName: String, properties: Map<String, Any> = emptyMap())

    /** Record a screen view. */
    fun screen(screenName: String, properties: Map<String, Any> = emptyMap())

    /** Attach a stable user id + optional traits for correlation. */
    fun identify(userId: String, traits: Map<String, Any> = emptyMap())

    /** Clear any previously-set user id (e.g. on sign-out). */
    fun reset()
}
