package com.dalbenia.mobile.feature.home.voice

import android.Manifest
import android.os.Bundle
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

internal fun Bundle.stringArrayList(key: String): ArrayList<String>? =
    getStringArrayList(key)

/**
 * Devuelve una función suspendida que, al invocarla, pide el permiso `RECORD_AUDIO`
 * si aún no está concedido y resuelve `true` si fue concedido. El resultado llega
 * por el callback del launcher tras la respuesta del usuario.
 */
@Composable
fun rememberSpeechPermission(): suspend () -> Boolean {
    val context = LocalContext.current
    val state = remember { mutableListOf<CancellableContinuation<Boolean>>() }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        val waiting = state.toList()
        // Cleared so a later result cannot reach a continuation that was already resumed.
        state.clear()
        waiting.forEach { if (it.isActive) it.resume(granted) }
    }
    // Remembered so callers get the same function across recompositions.
    return remember {
        suspend {
            val granted = android.content.pm.PackageManager.PERMISSION_GRANTED ==
                ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
            // When the permission is already granted, no dialog is shown.
            if (granted) true
            else suspendCancellableCoroutine { cont ->
                val first = state.isEmpty()
                state.add(cont)
                // The continuation is stored before launching so the result callback always finds
                // it.
                if (first) launcher.launch(Manifest.permission.RECORD_AUDIO)
            }
        }
    }
}

/** Módulo Koin con la implementación Android del dictado. */
fun speechDictationModule(): Module = module {
    single<SpeechDictation> { AndroidSpeechDictation(androidContext()) }
}
