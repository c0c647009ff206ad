package com.dalbenia.mobile.designsystem

import androidx.compose.runtime.compositionLocalOf

/** Spacing tokens, read through `Dalbenia.spacing`. */
class DalbeniaSpacing

/** Has a default, like [LocalDalbeniaMotion]. */
val LocalDalbeniaSpacing = compositionLocalOf { DalbeniaSpacing() }
