/*
 * Holds one kind's icon with its tint and container colors as a private style value.
 */
package com.dalbenia.mobile.feature.home.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

private data class KindStyle(
    val icon: ImageVector,
    val tint: Color,
    val container: Color,
)
