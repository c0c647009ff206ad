package com.dalbenia.mobile.common

/**
 * [AnalyticsTracker] for builds without an analytics service: every call is dropped.
 */
object NoOpAnalyticsTracker : AnalyticsTracker {
    override fun track(eventName: String, properties: Map<String, Any>) = Unit
    override fun screen(screenName: String, properties: Map<String, Any>) = Unit
    override fun identify(userId: String, traits: Map<String, Any>) = Unit
    override fun reset() = Unit
}
