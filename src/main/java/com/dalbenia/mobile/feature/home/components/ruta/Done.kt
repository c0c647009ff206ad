/*
 * Groups the fixed green palette used to paint a completed item: a two-stop background gradient, a
 * translucent border, tile and track, and solid bar, accent and text colors.
 */
package com.dalbenia.mobile.feature.home.components.ruta

import androidx.compose.ui.graphics.Color

// ── Colores del estado completado ────────────────────────────────────────────

internal object Done {
    val gradient = listOf(Color(0xFFEEF9F1), Color(0xFFE4F5EA))
    val border = Color(0xFF1F9D57).copy(alpha = 0.32f)
    val bar = Color(0xFF1F9D57)
    val title = Color(0xFF15321F)
    val desc = Color(0xFF4F7A63)
    val accent = Color(0xFF1F9D57)
    val tile = Color(0xFF1F9D57).copy(alpha = 0.14f)
    val track = Color(0xFF1F9D57).copy(alpha = 0.18f)
}
