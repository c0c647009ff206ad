/*
 * Shows an HTML page in an Android WebView inside Compose and sends graph JSON to it by calling
 * the page's setGraphData function. The factory builds the view, sets up its client and loads the
 * page. When the page finishes loading, it is marked as loaded, receives the latest JSON and
 * onReady is called. Later recompositions run update, which sends the JSON again only after
 * loading. Blank JSON is never sent.
 */
package com.dalbenia.mobile.designsystem.components.graph

import android.content.Context
import android.graphics.Color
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

@Composable
internal fun KnowledgeGraphWebViewImpl(
    html: String,
    graphJson: String,
    onReady: () -> Unit,
    modifier: Modifier,
) {
    // The view's callbacks are created once, so they read these holders to get the newest
    // graphJson and onReady instead of the values captured at creation.
    val latestJson by rememberUpdatedState(graphJson)
    val latestOnReady by rememberUpdatedState(onReady)
    var loaded by remember { mutableStateOf(false) }
    // The factory lambda is rebuilt only when html changes.
    val factory: (Context) -> WebView = remember(html) {
        { context ->
            WebView(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
                setBackgroundColor(Color.TRANSPARENT)
                isVerticalScrollBarEnabled = false
                isHorizontalScrollBarEnabled = false
                // JavaScript must be enabled, or evaluateJavascript cannot call setGraphData.
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView, url: String?) {
                        loaded = true
                        view.pushGraph(latestJson)
                        latestOnReady()
                    }
                }
                loadDataWithBaseURL(
                    "https://graph.app.example/", html, "text/html", "utf-8", null,
                )
            }
        }
    }
    // Until the page has loaded, onPageFinished takes care of the initial push.
    val update: (WebView) -> Unit = remember {
        { view ->
            if (loaded) view.pushGraph(latestJson)
        }
    }
    // onRelease destroys the WebView when this view leaves composition.
    AndroidView(
        factory = factory,
        modifier = modifier,
        onRelease = WebView::destroy,
        update = update,
    )
}

/**
 * The JSON text is placed straight into the script as the call's argument, so it must be a valid
 * JavaScript expression.
 */
private fun WebView.pushGraph(json: String) {
    if (json.isNotBlank()) {
        evaluateJavascript("window.setGraphData($json)", null)
    }
}
