/*
 * Hosts an HTML page in an Android WebView inside Compose and drives it by calling
 * window.setBrainState with the current state token. The factory builds one view per html value,
 * loads the page, and when loading finishes sets the shared load flag, pushes the latest token,
 * then calls the latest onReady. Later token changes reach the page through update, and only after
 * that flag is set, so no script runs before the page has finished loading.
 */
package com.dalbenia.mobile.designsystem.components.brain

import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import org.json.JSONObject

/**
 * Android: display the brain animation via the device's WebView.
 * The SVG/CSS/JS just loads into an HTML page; nothing fancier.
 */
@Composable
fun BrainWebViewImpl(
    html: String,
    stateToken: String,
    onReady: () -> Unit,
    modifier: Modifier,
) {
    // These holders let the long-lived WebViewClient read the newest token and callback without
    // rebuilding the factory.
    val currentState = rememberUpdatedState(stateToken)
    val onReadyState = rememberUpdatedState(onReady)
    // Shared by onPageFinished and update, and stays false until the first page load completes.
    var pageLoaded by remember { mutableStateOf(false) }

    val factory = remember(html, currentState, onReadyState) {
        { context: Context ->
            WebView(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
                setBackgroundColor(android.graphics.Color.TRANSPARENT)
                isVerticalScrollBarEnabled = false
                isHorizontalScrollBarEnabled = false
                // evaluateJavascript needs JavaScript enabled to run the page's setBrainState.
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true

                webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView, url: String?) {
                        pageLoaded = true
                        view.pushBrainState(currentState.value)
                        onReadyState.value()
                    }
                }

                // The base URL gives the inline HTML an https origin instead of a null one.
                loadDataWithBaseURL(
                    "https://brain.example/",
                    html,
                    "text/html",
                    "utf-8",
                    null,
                )
            }
        }
    }

    // update reads pageLoaded and the token state, so it reruns when either changes; onRelease
    // destroys the WebView when it leaves composition.
    AndroidView(
        factory = factory,
        modifier = modifier,
        onRelease = WebView::destroy,
        update = { webView ->
            if (pageLoaded) webView.pushBrainState(currentState.value)
        },
    )
}

private fun WebView.pushBrainState(token: String) {
    // The token is passed as a quoted JS string literal so it cannot break out of the call.
    evaluateJavascript("window.setBrainState(${JSONObject.quote(token)})", null)
}
