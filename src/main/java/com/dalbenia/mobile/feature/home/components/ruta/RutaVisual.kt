package com.dalbenia.mobile.feature.home.components.ruta

import androidx.compose.ui.graphics.Color
import org.jetbrains.compose.resources.DrawableResource

/** Identidad visual de las rutas: ícono (drawable de `core:designsystem`) y color temático. */
data class RutaVisual(val icon: DrawableResource, val color: Color)
