/*
 * Registers one AndroidRealtimeAudioIO, built from the application context, as the RealtimeAudioIO
 * in Koin.
 */
package com.dalbenia.mobile.feature.home.voice

import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

private const val IN_RATE = 16_000   // mic capture rate
private const val OUT_RATE = 24_000  // playback rate

fun realtimeAudioModule(): Module = module {
    single<RealtimeAudioIO> { AndroidRealtimeAudioIO(androidContext()) }
}
