package com.dalbenia.mobile.designsystem.components.sheet

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import dev.chrisbanes.haze.HazeState

/**
 * Estado portal para la hoja: [SheetPortalHost] la renderiza; las pantallas la abren con
 * [show] y la cierran con [dismiss].
 */
class SheetPortal {
    /**
     * Compose state, so show and dismiss recompose the host. Only one sheet at a time.
     */
    internal var content: (@Composable (HazeState, () -> Unit) -> Unit)? by mutableStateOf(null)
        private set

    val isVisible: Boolean get() = content != null

    /**
     * Replaces any sheet already open.
     */
    fun show(sheet: @Composable (HazeState, () -> Unit) -> Unit) { content = sheet }
    fun dismiss() { content = null }
}
