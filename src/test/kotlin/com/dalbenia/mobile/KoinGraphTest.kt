/*
 * Starts the application's real Koin graph under Robolectric and resolves every definition it
 * registered. The test fails with a list naming each definition that threw.
 */
package com.dalbenia.mobile

import com.dalbenia.mobile.testing.TestBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Koin graph that `DalbeniaApplication` starts: every definition resolves. */
@RunWith(RobolectricTestRunner::class)
@Config(application = DalbeniaApplication::class)
class KoinGraphTest {
    @After
    fun stop() = stopKoin()

    @OptIn(KoinInternalApi::class)
    @Test
    fun everyDefinitionOfTheStartedGraphResolves() {
        // This bare read is kept only for its side effect of initialising `TestBackend`, which
        // happens before any definition is resolved.
        TestBackend.stub
        val koin = GlobalContext.get()
        // `distinct()` removes repeats, because one definition can be registered under more than
        // one instance key.
        val definitions = koin.instanceRegistry.instances.values.map { it.beanDefinition }.distinct()
        val failures = definitions.mapNotNull { d ->
            runCatching { koin.get<Any>(d.primaryType, d.qualifier) }.exceptionOrNull()?.let { "${d.primaryType.simpleName} ${d.qualifier ?: ""}: $it" }
        }
        assertEquals(emptyList<String>(), failures)
        // A lower bound on the number of definitions catches a graph that passes only because few
        // modules were loaded.
        assertTrue(definitions.size > 40)
    }
}
