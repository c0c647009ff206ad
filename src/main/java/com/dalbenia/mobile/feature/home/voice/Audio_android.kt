/*
 * Registers the Android audio recorder and player in Koin as one instance each, and gives Compose
 * a helper that asks for microphone permission when needed. The helper returns a suspend function.
 * If RECORD_AUDIO is already granted, it returns true at once. Otherwise it keeps the coroutine's
 * continuation in remembered state and opens the system dialog, and the launcher callback resumes
 * it with the user's answer.
 */
package com.dalbenia.mobile.feature.home.voice

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

private const val SAMPLE_RATE = 16_000

fun audioPlatformModule(): Module = module {
    single<AudioRecorder> { AndroidAudioRecorder() }
    // One instance for the process (singleton).
    single<AudioPlayer> { AndroidAudioPlayer(androidContext()) }
}

@Composable
fun rememberMicPermission(): suspend () -> Boolean {
    val context = LocalContext.current
    val pending = remember { mutableStateOf<CancellableContinuation<Boolean>?>(null) }
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        pending.value?.let { if (it.isActive) it.resume(granted) }
        // Clearing the slot stops a later result from resuming a continuation that has already
        // finished.
        pending.value = null
    }
    // Remembered so the same suspend lambda, tied to this launcher and slot, lasts across
    // recomposition.
    return remember<suspend () -> Boolean> {
        {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                true
            } else {
                // Suspends until the permission dialog reports its result.
                suspendCancellableCoroutine { cont ->
                    pending.value = cont
                    // The continuation is stored before launching, so the callback can find it.
                    launcher.launch(Manifest.permission.RECORD_AUDIO)
                }
            }
        }
    }
}
