@file:JvmName("ChatLayout_androidKt")

package com.dalbenia.mobile.feature.home.assistant

import androidx.compose.ui.unit.dp

/**
 * Holgura extra bajo el encabezado del chat.
 */
val chatHeaderExtraGap = 20.dp

/**
 * Holgura compartida entre el contenido del chat y el compositor.
 */
val chatComposerGap = 6.dp
