package com.dalbenia.mobile.feature.home.checkin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Shared instance of the camera-permission button content, created once and reused.
 */
internal object ComposableSingletonsQrScanner {
    // Contenido del botón que pide el permiso de cámara.
    internal val allowCameraLabel: @Composable RowScope.() -> Unit = {
        Text("Permitir cámara")
    }
}
