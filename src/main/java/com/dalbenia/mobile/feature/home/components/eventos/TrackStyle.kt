package com.dalbenia.mobile.feature.home.components.eventos

import androidx.compose.ui.graphics.Color

/** Etiqueta y colores de fondo y texto de un track. */
internal data class TrackStyle(val label: String, val bg: Color, val fg: Color)
