package com.dalbenia.mobile.designsystem.components

import androidx.compose.ui.graphics.Color

/**
 * Variantes del DalbeniaPrimaryButton:
 *  - Gradient: gradiente a partir del color de marca.
 *  - SolidPill: pill con los colores de DalbeniaSummit.
 *  - Solid: color plano con texto blanco.
 */
sealed interface DalbeniaButtonStyle {
    /**
     * Solid fades to 40% alpha of its color when disabled or loading.
     */
    data object Gradient : DalbeniaButtonStyle
    data object SolidPill : DalbeniaButtonStyle
    data class Solid(val color: Color) : DalbeniaButtonStyle
}
