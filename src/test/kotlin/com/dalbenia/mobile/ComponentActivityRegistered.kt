package com.dalbenia.mobile

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * createComposeRule() starts a bare ComponentActivity, which the app's manifest doesn't declare:
 * this rule registers it first (give it a lower rule order than the compose rule).
 */
class ComponentActivityRegistered : ExternalResource() {
    override fun before() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
    }
}
