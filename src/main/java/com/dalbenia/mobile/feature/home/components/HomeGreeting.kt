/*
 * Shows the Home header in two lines, with a small secondary-coloured greeting above the user's
 * name in a large bold display font. Both lines are start-aligned in a Column that takes the
 * caller's modifier.
 */
package com.dalbenia.mobile.feature.home.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.designsystem.rememberDisplayFontFamily
import com.dalbenia.mobile.designsystem.DalbeniaSummit

/**
 * Saludo personalizado del Home. Muestra el [greeting] (o "Hola 👋" si está vacío) y destaca
 * el [userName] con display font + accent color.
 */
@Composable
fun HomeGreeting(
    userName: String,
    greeting: String,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Both an empty greeting and one made only of whitespace count as blank, so either one
        // shows "Hola 👋".
        Text(
            text = if (greeting.isBlank()) "Hola 👋" else greeting,
            color = DalbeniaSummit.textSecondary,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
        )
        // The name is shown exactly as given, so an empty name leaves an empty line. Negative
        // letter spacing tightens the large text, and the 38sp line height sits close to the 34sp
        // font size.
        Text(
            text = userName,
            color = DalbeniaSummit.primaryStrong,
            fontSize = 34.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = rememberDisplayFontFamily(),
            letterSpacing = (-1).sp,
            lineHeight = 38.sp,
        )
    }
}
