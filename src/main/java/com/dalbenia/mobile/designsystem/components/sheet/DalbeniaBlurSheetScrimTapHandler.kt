/*
 * Handles taps on the sheet's scrim: each detected tap calls closeAction only when
 * dismissOnScrimTap is true. Otherwise taps are still detected but ignored, and the flag is fixed
 * at construction.
 */
package com.dalbenia.mobile.designsystem.components.sheet

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Scrim: tap para cerrar si [dismissOnScrimTap] está activo. */
internal class DalbeniaBlurSheetScrimTapHandler(
    private val dismissOnScrimTap: Boolean,
    private val closeAction: () -> Unit,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures {
            if (dismissOnScrimTap) closeAction()
        }
    }
}
