package com.dalbenia.mobile.designsystem

import androidx.compose.runtime.compositionLocalOf

/** Width-based multiplier for sizes and text on the home screens; 1 without a provider. */
val LocalUiScale = compositionLocalOf { 1f }
