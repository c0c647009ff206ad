package com.dalbenia.mobile.designsystem.modifier

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.dalbenia.mobile.designsystem.DalbeniaSummit

/** The shared rounded, bordered "card" surface: clip + fill + outline. */
fun Modifier.summitCard(
    shape: Shape = RoundedCornerShape(20.dp),
    borderColor: Color = DalbeniaSummit.border,
    borderWidth: Dp = 1.dp,
): Modifier =
    this
        .clip(shape)
        .background(DalbeniaSummit.surface)
        .border(borderWidth, borderColor, shape)
