package com.dalbenia.mobile.designsystem

import androidx.compose.runtime.compositionLocalOf

/** Shape tokens, read through `Dalbenia.shapes`. */
class DalbeniaShapeTokens

/** Has a default, like [LocalDalbeniaMotion]. */
val LocalDalbeniaShapes = compositionLocalOf { DalbeniaShapeTokens() }
