/*
 * Connects SheetPortal to composition through a static local that fails when no portal is
 * provided, a remembered portal, and a host that renders the open sheet.
 */
@file:JvmName("SheetPortalKt")

package com.dalbenia.mobile.designsystem.components.sheet

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf

import dev.chrisbanes.haze.HazeState

val LocalSheetPortal = staticCompositionLocalOf<SheetPortal> {
    error("LocalSheetPortal no provisto: envuelve la raíz con un SheetPortal + SheetPortalHost.")
}

/**
 * Remember keeps one portal across recompositions.
 */
@Composable
fun rememberSheetPortal(): SheetPortal = remember { SheetPortal() }

/**
 * Renderiza la hoja (si hay una abierta). Pónlo a nivel de raíz con [LocalSheetPortal].
 */
@Composable
fun SheetPortalHost(
    hazeState: HazeState,
    portal: SheetPortal = LocalSheetPortal.current,
) {
    // Null content renders nothing, and the callback lets the sheet close itself.
    portal.content?.invoke(hazeState) { portal.dismiss() }
}
