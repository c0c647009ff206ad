/*
 * Draws a 22 dp filled circle in the summit strong primary color with a 14 dp white check centred
 * inside it. The caller places it in the option's corner through `modifier`.
 */
package com.dalbenia.mobile.feature.onboarding.screens.diagnostic

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.dalbenia.mobile.designsystem.DalbeniaSummit

/** The check shown in the corner of a selected diagnostic option. */
@Composable
internal fun OptionCheckMark(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier.size(22.dp).clip(CircleShape).background(DalbeniaSummit.primaryStrong),
        contentAlignment = Alignment.Center,
    ) {
        // `contentDescription` is null, so accessibility services announce nothing for this icon.
        Icon(Icons.Rounded.Check, contentDescription = null, modifier = Modifier.size(14.dp), tint = Color.White)
    }
}
