/*
 * Binds the Android implementations that shared code resolves through Koin: the Ktor OkHttp
 * engine, database factory, secure storage, accessibility and a preferences DataStore, and pulls
 * in the voice modules. Each binding is a lazy single built from androidContext, so the Koin setup
 * must register the Android context before any of them is first resolved.
 */
package com.dalbenia.mobile.di

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory

import com.dalbenia.mobile.common.PlatformAccessibility
import com.dalbenia.mobile.database.DatabaseFactory
import com.dalbenia.mobile.database.secure.AndroidSecureStorage
import com.dalbenia.mobile.database.secure.SecureStorage
import com.dalbenia.mobile.feature.home.voice.audioPlatformModule
import com.dalbenia.mobile.feature.home.voice.realtimeAudioModule
import com.dalbenia.mobile.feature.home.voice.speechDictationModule
import com.dalbenia.mobile.platform.AndroidPlatformAccessibility

import io.ktor.client.engine.HttpClientEngineFactory
import io.ktor.client.engine.okhttp.OkHttp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

import okio.Path.Companion.toPath

import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

private const val PREFERENCES_FILE = "dalbenia.preferences_pb"

val androidPlatformModule: Module = module {
    // The assistant's audio, dictation and realtime voice on Android.
    includes(audioPlatformModule(), speechDictationModule(), realtimeAudioModule())
    single<HttpClientEngineFactory<*>> { OkHttp }
    single { DatabaseFactory(androidContext()) }
    single<SecureStorage> { AndroidSecureStorage(androidContext()) }
    single<PlatformAccessibility> { AndroidPlatformAccessibility(androidContext()) }
    // Kept as one single because DataStore allows only one active instance per file; its scope
    // pairs a SupervisorJob with the IO dispatcher, so one failed child job does not cancel the
    // store's other work.
    single<DataStore<Preferences>> {
        val context = androidContext()
        PreferenceDataStoreFactory.createWithPath(
            scope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
            produceFile = { context.filesDir.resolve(PREFERENCES_FILE).absolutePath.toPath() },
        )
    }
}
