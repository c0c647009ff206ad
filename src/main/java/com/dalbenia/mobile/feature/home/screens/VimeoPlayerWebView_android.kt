/*
 * Hosts an Android WebView inside Compose and loads the given URL with JavaScript, DOM storage and
 * media playback without a tap enabled. The factory configures the view and loads the page once,
 * and there is no update block. A URL change therefore takes effect only because the surrounding
 * key builds a new view. onRelease stops loading and destroys each WebView when it leaves
 * composition.
 */
package com.dalbenia.mobile.feature.home.screens

import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

@Composable
fun VimeoPlayerWebView(url: String, modifier: Modifier = Modifier) {
    // Keyed on the URL so a new WebView is created when it changes.
    key(url) {
        AndroidView(
            factory = { context ->
                WebView(context).apply {
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    // Lets the embedded video start playing without a user tap.
                    settings.mediaPlaybackRequiresUserGesture = false
                    settings.loadWithOverviewMode = true
                    settings.useWideViewPort = true
                    webChromeClient = WebChromeClient()
                    webViewClient = WebViewClient()
                    loadUrl(url)
                }
            },
            modifier = modifier,
            onRelease = { webView ->
                webView.stopLoading()
                webView.destroy()
            },
        )
    }
}
