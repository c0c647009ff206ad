/*
 * Shows a bottom sheet with a venue's name, optional address and reference lines, an embedded map
 * and a "Cómo llegar" button. The map is an HTML page built by `mapEmbedHtml` from the venue's
 * coordinates, a query and a key injected under the `maptilerKey` qualifier. That page is hosted
 * in an Android WebView wrapped with `AndroidView`. Dismissing the sheet calls `onDone`, and the
 * button hands `mapsUrl` to the platform URI handler.
 */
package com.dalbenia.mobile.feature.home.screens

import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView

import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.components.DalbeniaButtonStyle
import com.dalbenia.mobile.designsystem.components.DalbeniaPrimaryButton
import com.dalbenia.mobile.designsystem.components.sheet.DalbeniaBlurSheet
import com.dalbenia.mobile.domain.model.EventVenue

import dev.chrisbanes.haze.HazeState

import org.koin.compose.koinInject
import org.koin.core.qualifier.named

/**
 * Ubicación del recinto: nombre, dirección y referencia, el mapa de la calle ([mapEmbedHtml] con
 * la key de MapTiler) y "Cómo llegar", que abre [EventVenue.mapsUrl] en la app de mapas.
 */
@Composable
fun VenueLocationSheet(
    place: EventVenue,
    hazeState: HazeState,
    onDone: () -> Unit,
) {
    // The URI handler must be read during composition, because the button's click lambda runs
    // outside it.
    val uriHandler = LocalUriHandler.current
    // The HTML is rebuilt on every recomposition, but the WebView factory runs only once. If
    // `place` changes while the sheet stays shown, the map is not reloaded.
    val mapHtml = mapEmbedHtml(place.lat, place.lng, buildMapQuery(place), koinInject(named("maptilerKey")))
    DalbeniaBlurSheet(hazeState = hazeState, onDismiss = onDone, draggableBody = false) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(place.name, color = DalbeniaSummit.textPrimary, fontSize = 19.sp, fontWeight = FontWeight.Bold)
            // Blank address or reference fields are left out rather than shown as empty lines.
            if (place.address.isNotBlank()) {
                Text(place.address, color = DalbeniaSummit.textSecondary, fontSize = 14.sp)
            }
            if (place.reference.isNotBlank()) {
                Text(place.reference, color = DalbeniaSummit.textFaint, fontSize = 13.sp)
            }
            // `onRelease` destroys the WebView when it leaves composition, so its native resources
            // are released together with the sheet.
            AndroidView(
                factory = { context ->
                    WebView(context).apply {
                        // JavaScript is switched on for the page built by `mapEmbedHtml`.
                        settings.javaScriptEnabled = true
                        // With a plain `WebViewClient` set, link navigations load inside this
                        // WebView instead of being handed to an external browser.
                        webViewClient = WebViewClient()
                        // The page gets an https base URL, so any relative URLs and
                        // origin-dependent requests in the HTML resolve against that origin rather
                        // than a blank one.
                        loadDataWithBaseURL("https://localhost/", mapHtml, "text/html", "utf-8", null)
                    }
                },
                modifier = Modifier.fillMaxWidth().height(240.dp).clip(RoundedCornerShape(16.dp)),
                onRelease = { it.destroy() },
            )
            // The button is shown only when the venue has a non-blank maps link.
            if (place.mapsUrl.isNotBlank()) {
                DalbeniaPrimaryButton(
                    text = "Cómo llegar",
                    onClick = { uriHandler.openUri(place.mapsUrl) },
                    modifier = Modifier.fillMaxWidth(),
                    style = DalbeniaButtonStyle.Solid(color = DalbeniaSummit.primaryStrong),
                )
            }
        }
    }
}
