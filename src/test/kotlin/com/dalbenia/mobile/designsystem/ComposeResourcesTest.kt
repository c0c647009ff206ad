/*
 * Checks that the design system's bundled resources load under Robolectric. The logo composes
 * inside the theme and is displayed. The drawable, font, video, HTML pages and brain point cloud,
 * read through the generated Res accessors, have the expected leading bytes or content.
 */
package com.dalbenia.mobile.designsystem

import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import com.dalbenia.mobile.testing.ComposeHost
import androidx.compose.ui.test.onNodeWithTag
import com.dalbenia.mobile.designsystem.components.DalbeniaLogo
import com.dalbenia.mobile.designsystem.components.brain.loadBrainPointCloud
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.getDrawableResourceBytes
import org.jetbrains.compose.resources.getFontResourceBytes
import org.jetbrains.compose.resources.getSystemResourceEnvironment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import solmelia.core.designsystem.generated.resources.Res
import solmelia.core.designsystem.generated.resources.aecodito
import solmelia.core.designsystem.generated.resources.space_grotesk_bold

@RunWith(RobolectricTestRunner::class)
class ComposeResourcesTest {
    /**
     * With order 0 this is the outer rule, so ComposeHost is set up before the compose rule and
     * torn down after it.
     */
    @get:Rule(order = 0)
    val activity = ComposeHost()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    @Test
    fun logoDraws() {
        compose.setContent {
            DalbeniaTheme { DalbeniaLogo(Modifier.testTag("logo")) }
        }
        compose.onNodeWithTag("logo").assertIsDisplayed()
    }

    @Test
    fun resourceFilesReadThroughRes() = runBlocking {
        // Byte lookups below are resolved for the current system environment, which covers locale,
        // theme and density.
        val env = getSystemResourceEnvironment()
        val png = getDrawableResourceBytes(env, Res.drawable.aecodito)
        // Only the first four bytes are compared: 0x89 followed by the letters P, N and G, the
        // start of the PNG signature.
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()), png.copyOf(4))
        val font = getFontResourceBytes(env, Res.font.space_grotesk_bold)
        assertArrayEquals(byteArrayOf(0, 1, 0, 0), font.copyOf(4))
        // decodeToString(4, 8) reads bytes 4 through 7, where an MP4 file carries the type of its
        // first box.
        assertEquals("ftyp", Res.readBytes("files/orbe.mp4").decodeToString(4, 8))
        // the pages define the functions that BrainWebViewImpl / KnowledgeGraphWebViewImpl call
        assertTrue("window.setBrainState" in Res.readBytes("files/brain.html").decodeToString())
        assertTrue("window.setGraphData" in Res.readBytes("files/graph.html").decodeToString())

        val cloud = loadBrainPointCloud()
        // Each point takes three values in positions, so for example 1,000 points need 3,000
        // entries.
        assertEquals(cloud.count * 3, cloud.positions.size)
        // Every synapse index has to point at an existing point.
        assertTrue(cloud.synapseIndices.all { it in 0 until cloud.count })
        // The hemisphere values must include both 0 and 1 and nothing else.
        assertEquals(setOf(0, 1), cloud.hemisphere.toSet())
    }
}
