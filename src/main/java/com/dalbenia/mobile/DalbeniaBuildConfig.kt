package com.dalbenia.mobile

/**
 * The build's settings. Each is read once, from a system property when one is set (a run or test
 * points the app elsewhere with `-Ddalbenia.apiBaseUrl=…`), else from the default here. Both base
 * URLs default to the stand-in backend (stubs/) on this machine, which serves the events API under
 * `events-api/`.
 */
object DalbeniaBuildConfig {
    val APP_VERSION: String = setting("dalbenia.appVersion", "1.0")
    val GOOGLE_WEB_CLIENT_ID: String = setting("dalbenia.googleWebClientId", "stand-in")
    val MAPTILER_KEY: String = setting("dalbenia.maptilerKey", "")
    val API_BASE_URL: String = setting("dalbenia.apiBaseUrl", "http://127.0.0.1:8787/")
    val ENABLE_NETWORK_LOGGING: Boolean = setting("dalbenia.networkLogging", "false").toBoolean()
    val EVENTS_API_BASE_URL: String = setting("dalbenia.eventsApiBaseUrl", API_BASE_URL.trimEnd('/') + "/events-api/")
    val EVENTS_TENANT: String = setting("dalbenia.eventsTenant", "dalbenia")
    val EVENTS_SLUG: String = setting("dalbenia.eventsSlug", "summit-2026")

    private fun setting(key: String, default: String): String = System.getProperty(key) ?: default
}
