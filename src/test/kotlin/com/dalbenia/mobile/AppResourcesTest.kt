/*
 * Checks under Robolectric that the app's resources resolve: the `app_name` string, the splash
 * theme set on the application, and that the name renders in Compose.
 */
package com.dalbenia.mobile

import android.content.pm.PackageManager
import androidx.compose.material3.Text
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import androidx.test.core.app.ApplicationProvider
import com.dalbenia.mobile.testing.ComposeHost
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppResourcesTest {
    /**
     * `ComposeHost` is the outer rule (order 0), so it is set up before the compose rule (order 1)
     * starts and torn down after it ends.
     */
    @get:Rule(order = 0)
    val host = ComposeHost()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun resourcesResolveAtTheIdsOfTheTreesR() {
        val name = context.getString(R.string.app_name)
        assertEquals("DALBENIA", name)
        assertEquals(R.style.Theme_DALBENIA_Splash, context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).theme)
        compose.setContent { Text(name) }
        compose.onNodeWithText("DALBENIA").assertIsDisplayed()
    }
}
