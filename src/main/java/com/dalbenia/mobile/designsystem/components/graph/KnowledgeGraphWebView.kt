package com.dalbenia.mobile.designsystem.components.graph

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

/**
 * Knowledge graph renderer — HTML/JS in a WebView.
 *
 * Loads the bundled `files/graph.html` asset and hands it, together with [graphJson],
 * to the platform WebView. The view stays hidden until the page reports it is ready,
 * then fades in.
 *
 * Why it goes through `produceState`:
 * [Res.readBytes] is a suspend call, so the asset is read in a `produceState` coroutine;
 * until it is loaded an empty box is shown.
 */
@Composable
fun KnowledgeGraphWebView(
    graphJson: String,
    modifier: Modifier = Modifier,
) {
    // Asset may be missing — fail quietly with an empty box
    val html: String? by produceState<String?>(null) {
        // A missing or unreadable asset becomes null, the same as "not read yet", so both cases
        // show the empty box.
        value = runCatching { Res.readBytes("files/graph.html").decodeToString() }.getOrNull()
    }
    // Returns early, so no WebView is created until the HTML exists.
    val loaded = html ?: run {
        Box(modifier)
        return
    }

    // Set once the page reports it has finished loading
    var hasLoaded by remember { mutableStateOf(false) }

    // Hidden initially, then fade in once the page signals it is ready.
    val fadeAlpha by animateFloatAsState(
        targetValue = if (hasLoaded) 1f else 0f,
        animationSpec = tween(durationMillis = 480),
        label = "graph-webview-fade",
    )

    // The view is composed at alpha 0 so it can load while hidden; onReady only sets true, so
    // repeated calls change nothing.
    KnowledgeGraphWebViewImpl(
        html = loaded,
        graphJson = graphJson,
        onReady = { hasLoaded = true },
        modifier = modifier.graphicsLayer { alpha = fadeAlpha },
    )
}
