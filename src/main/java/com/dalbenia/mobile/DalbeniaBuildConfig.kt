package com.dalbenia.mobile

/**
 * The build's settings. Each is read once: from a system property when one is set (app/pom.xml
 * passes `dalbenia.api.base.url` to the tests; a run points the app elsewhere on this machine with
 * `-Ddalbenia.api.base.url=…`), else from the default here. Both base URLs default to the
 * stand-in backend (stubs/) on this machine, which serves the events API under `events-api/`.
 */
object DalbeniaBuildConfig {
    val APP_VERSION: String = setting("dalbenia.app.version", "1.0")
    val GOOGLE_WEB_CLIENT_ID: String = setting("dalbenia.google.web.client.id", "stand-in")
    val MAPTILER_KEY: String = setting("dalbenia.maptiler.key", "")
    val API_BASE_URL: String = setting("dalbenia.api.base.url", "http://127.0.0.1:8787/")
    val ENABLE_NETWORK_LOGGING: Boolean = setting("dalbenia.network.logging", "false").toBoolean()
    val EVENTS_API_BASE_URL: String = setting("dalbenia.events.api.base.url", API_BASE_URL.trimEnd('/') + "/events-api/")
    val EVENTS_TENANT: String = setting("dalbenia.events.tenant", "dalbenia")
    val EVENTS_SLUG: String = setting("dalbenia.events.slug", "summit-2026")

    private fun setting(key: String, default: String): String = System.getProperty(key) ?: default
}
