/*
 * Adds a tap detector that clears focus from whichever element holds it when the user taps this
 * element.
 */
package com.dalbenia.mobile.designsystem.modifier

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput

@Composable
fun Modifier.clearFocusOnTap(): Modifier {
    val focusManager = LocalFocusManager.current
    // Keyed on the focus manager, so the handler is rebuilt only when a different focus manager is
    // provided.
    val onTap = remember(focusManager) {
        PointerInputEventHandler { detectTapGestures(onTap = { focusManager.clearFocus() }) }
    }
    return pointerInput(Unit, onTap)
}
