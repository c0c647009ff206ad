package com.dalbenia.mobile

import android.app.Application
import com.dalbenia.mobile.di.androidPlatformModule
import com.dalbenia.mobile.di.sharedModules
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/**
 * Starts Koin with the shared modules and the Android platform module (which includes the voice,
 * audio and dictation modules).
 */
class DalbeniaApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@DalbeniaApplication)
            modules(sharedModules + androidPlatformModule)
        }
    }
}
