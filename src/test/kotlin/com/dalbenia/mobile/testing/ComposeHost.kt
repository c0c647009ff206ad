package com.dalbenia.mobile.testing

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * The host activity of `createComposeRule()` (androidx's ui-test-manifest declares it in debug builds):
 * registered with Robolectric's package manager before the compose rule launches it. Use with
 * `@get:Rule(order = 0) val host = ComposeHost()` and `@get:Rule(order = 1) val compose = createComposeRule()`.
 */
class ComposeHost : ExternalResource() {
    override fun before() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
    }
}
