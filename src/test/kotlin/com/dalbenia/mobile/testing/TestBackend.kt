package com.dalbenia.mobile.testing

import com.dalbenia.stubs.StubServer

/**
 * The stand-in backend of stubs/, one per test JVM on a free port, with the app's build settings
 * pointed at it before `DalbeniaBuildConfig` first reads them: touch [stub] before the app starts.
 */
object TestBackend {
    val stub: StubServer by lazy {
        StubServer.start(port = 0).also {
            System.setProperty("dalbenia.api.base.url", it.baseUrl)
            System.setProperty("dalbenia.events.api.base.url", it.eventsBaseUrl)
        }
    }
}
