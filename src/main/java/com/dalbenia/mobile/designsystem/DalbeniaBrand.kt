package com.dalbenia.mobile.designsystem

import androidx.compose.ui.graphics.Color

/** Brand spec colors. */
object DalbeniaBrand {
    /**
     * Fixed values; unlike Dalbenia.colors, these ignore any provided theme.
     */
    val Void = Color(0xFF0C0A18)
    val Deep = Color(0xFF2D1B6B)
    val IndigoCore = Color(0xFF4F39F6)
    val IndigoLight = Color(0xFF7261F8)
    val IndigoBright = Color(0xFFA78BFA)
}
