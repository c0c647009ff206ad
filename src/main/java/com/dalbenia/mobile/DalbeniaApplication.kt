package com.dalbenia.mobile

import android.app.Application
import com.dalbenia.mobile.di.androidPlatformModule
import com.dalbenia.mobile.di.sharedModules
import com.dalbenia.mobile.feature.home.voice.audioPlatformModule
import com.dalbenia.mobile.feature.home.voice.realtimeAudioModule
import com.dalbenia.mobile.feature.home.voice.speechDictationModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/**
 * Starts Koin with the shared modules, the Android platform module and the voice modules.
 */
class DalbeniaApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@DalbeniaApplication)
            modules(sharedModules + androidPlatformModule + realtimeAudioModule() + audioPlatformModule() + speechDictationModule())
        }
    }
}
