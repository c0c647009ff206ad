/*
 * Holds one shared composable lambda that draws a 14dp flame icon with a fixed tint and no content
 * description, so callers can reuse the same instance instead of building a new lambda.
 */
package com.dalbenia.mobile.feature.home.components.profile

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import compose.icons.TablerIcons
import compose.icons.tablericons.Flame

internal object ComposableSingletonsRouteProgressDashboard {
  @JvmField
  val flameIcon: @Composable() () -> Unit = @Composable {
      Icon(imageVector = TablerIcons.Flame, contentDescription = null, modifier = Modifier.size(14.dp), tint = Color(0xFFE07A1F))
  }
}
