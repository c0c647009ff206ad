package com.dalbenia.mobile.testing

import com.dalbenia.stubs.StubServer
import java.net.URI

/**
 * The stand-in backend of stubs/, one per test JVM, at the API base URL that the build hands the
 * tests (`dalbenia.api.base.url`, read by `DalbeniaBuildConfig`), so that the app started from its
 * Application finds it whichever test first read the settings.
 */
object TestBackend {
    val stub: StubServer by lazy {
        StubServer.start(port = URI(System.getProperty("dalbenia.api.base.url", "http://127.0.0.1:0/")).port)
    }
}
