@file:JvmName("BrainWebViewKt")

package com.dalbenia.mobile.designsystem.components.brain

import solmelia.core.designsystem.generated.resources.Res
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer

/** Durata (ms) della fade-in del layer della WebView. */
private const val BRAIN_FADE_IN_MS = 420

/**
 * Cervello a punti renderizzato da `brain.html` in una WebView, con fade-in
 * del layer alpha quando la WebView è pronta.
 */
@Composable
fun BrainWebView(state: BrainState, modifier: Modifier = Modifier) {
    // Carica `brain.html` una volta; null finché non è letto o se la lettura fallisce.
    val html = produceState<String?>(initialValue = null) {
        // A read or decode failure becomes null, so the composable shows an empty Box instead of
        // throwing.
        value = runCatching {
            Res.readBytes("files/brain.html").decodeToString()
        }.getOrNull()
    }.value

    // The caller's modifier is kept while loading or after a failure, so the layout size stays the
    // same.
    if (html == null) {
        Box(modifier)
        return
    }

    // Diventa true quando la WebView segnala onReady.
    var visible by remember { mutableStateOf(false) }
    // Alpha del layer animato verso 1 quando la WebView è pronta.
    val fadeAlpha by animateFloatAsState(
        targetValue = if (visible) 1f else 0f,
        animationSpec = tween(durationMillis = BRAIN_FADE_IN_MS),
        label = "brain-webview-fade",
    )
    // The layer starts at alpha 0 and stays hidden until onReady sets visible, which starts the
    // 420 ms fade.
    BrainWebViewImpl(
        html = html,
        stateToken = state.toToken(),
        onReady = { visible = true },
        // GraphicsLayer applicato sul modifier del chiamante.
        modifier = modifier.graphicsLayer { alpha = fadeAlpha },
    )
}

/**
 * Tokens are the lowercase enum names and are passed to the page as webState.
 */
private fun BrainState.toToken(): String = when (this) {
    BrainState.Reveal -> "reveal"
    BrainState.Processing -> "processing"
    BrainState.Error -> "error"
}
