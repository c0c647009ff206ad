/*
 * Collects the Toaster's flow for as long as the host is composed and keeps the toast on screen in
 * one state value. The box draws the app's content first, then the toast card over it when that
 * value is set.
 */
package com.dalbenia.mobile.designsystem.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dalbenia.mobile.common.Toast
import com.dalbenia.mobile.common.ToastKind
import com.dalbenia.mobile.common.Toaster
import kotlinx.coroutines.delay

/**
 * Draws the app-wide [Toaster] toasts over [content], one at a time at the top, each for a few
 * seconds; the kind picks the colours.
 */
@Composable
fun ToastHost(content: @Composable () -> Unit) {
    // Null means no toast is showing; any other value is drawn over the content.
    var current by remember { mutableStateOf<Toast?>(null) }
    // Keyed on Unit, so collection starts once and lasts as long as ToastHost stays composed.
    LaunchedEffect(Unit) {
        Toaster.toasts.collect { toast ->
            current = toast
            // Collect handles one toast at a time, so a newer toast waits in the Toaster's buffer
            // until the current one has shown for 3 seconds and been cleared.
            delay(3_000)
            current = null
        }
    }
    Box(Modifier.fillMaxSize()) {
        content()
        current?.let { toast ->
            val colors = MaterialTheme.colorScheme
            // Both colours of each pair come from the current Material scheme, so toasts follow
            // the light or dark theme.
            val (container, onContainer) = when (toast.kind) {
                ToastKind.ERROR -> colors.errorContainer to colors.onErrorContainer
                ToastKind.SUCCESS -> colors.primary to colors.onPrimary
                ToastKind.INFO -> colors.surfaceVariant to colors.onSurfaceVariant
            }
            // The 52 dp top padding and 20 dp side padding keep the card clear of the top edge and
            // the sides.
            Surface(
                modifier = Modifier.align(Alignment.TopCenter).padding(start = 20.dp, top = 52.dp, end = 20.dp),
                shape = RoundedCornerShape(16.dp),
                color = container,
                contentColor = onContainer,
                shadowElevation = 6.dp,
            ) {
                Column(Modifier.padding(horizontal = 18.dp, vertical = 12.dp)) {
                    Text(toast.title, style = MaterialTheme.typography.titleSmall)
                    // A blank message leaves the card with only its title.
                    if (toast.message.isNotBlank()) Text(toast.message, style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    }
}
