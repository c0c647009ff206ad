/*
 * Renders a full-width, tappable summary of a first and last name that switches to the danger
 * palette when hasError is true. The shown text is derived from the two names. Four colors animate
 * between their normal and error targets over the same 200 ms tween, so toggling hasError fades
 * border, background, icon and text together. In error state a pencil icon and a helper line are
 * added, and taps anywhere on the rounded box go to onClick.
 */
package com.dalbenia.mobile.feature.auth.components

import solmelia.core.designsystem.generated.resources.Res
import solmelia.core.designsystem.generated.resources.pencil_outline
import solmelia.core.designsystem.generated.resources.user_outline
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dalbenia.mobile.designsystem.Dalbenia
import org.jetbrains.compose.resources.painterResource

/**
 * Chip non-editable que muestra un resumen del nombre completo.
 *
 * - **Normal**: borde hairline, fondo neutro sutil, ícono de usuario.
 * - **Error**: borde + fondo + tinte de peligro, ícono de lápiz, línea de ayuda.
 *
 * Al tocarlo invoca [onClick].
 */
@Composable
fun NameSummaryChip(
    firstName: String,
    lastName: String,
    hasError: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Blank means empty or whitespace only. First "First" with last "  " shows "First", both
    // filled shows "First Last" joined by one space, and both blank falls back to the placeholder
    // label.
    val fullName = when {
        firstName.isNotBlank() && lastName.isNotBlank() -> "$firstName $lastName"
        firstName.isNotBlank() -> firstName
        lastName.isNotBlank() -> lastName
        else -> "Nombre y Apellido"
    }

    // When hasError flips, each animated color eases from its current value to the new target over
    // 200 ms with FastOutSlowInEasing. The labels only tell the animations apart in tooling.
    val borderColor by androidx.compose.animation.animateColorAsState(
        targetValue = if (hasError) Dalbenia.colors.danger.copy(alpha = 0.6f) else Dalbenia.colors.border,
        animationSpec = tween(200, easing = FastOutSlowInEasing),
        label = "chip-border",
    )
    val backgroundColor by androidx.compose.animation.animateColorAsState(
        targetValue = if (hasError) Dalbenia.colors.danger.copy(alpha = 0.05f) else Dalbenia.colors.surfaceHover,
        animationSpec = tween(200, easing = FastOutSlowInEasing),
        label = "chip-bg",
    )
    val iconColor by androidx.compose.animation.animateColorAsState(
        targetValue = if (hasError) Dalbenia.colors.danger else Dalbenia.colors.onSurfaceMuted,
        animationSpec = tween(200, easing = FastOutSlowInEasing),
        label = "chip-icon",
    )
    val textColor by androidx.compose.animation.animateColorAsState(
        targetValue = if (hasError) Dalbenia.colors.danger else Dalbenia.colors.onSurface,
        animationSpec = tween(200, easing = FastOutSlowInEasing),
        label = "chip-text",
    )

    Column(modifier = modifier.fillMaxWidth()) {
        // Modifier order matters here. Clip comes first so the background and ripple are cut to
        // the 14 dp corners. The border is drawn on the same shape. Clickable sits before padding
        // so the padded area is part of the touch target.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(backgroundColor)
                .border(1.dp, borderColor, RoundedCornerShape(14.dp))
                .clickable(onClick = onClick)
                .padding(horizontal = 16.dp, vertical = 14.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon is decorative, so it has no content description, and its tint follows
                // the animated iconColor.
                Icon(
                    painter = painterResource(Res.drawable.user_outline),
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = iconColor,
                )
                Spacer(Modifier.width(10.dp))
                // weight(1f) takes the remaining row width and pushes the optional pencil icon to
                // the trailing edge. The switch to Medium weight in error state is not animated.
                Text(
                    text = fullName,
                    modifier = Modifier.weight(1f),
                    color = textColor,
                    fontWeight = if (hasError) FontWeight.Medium else FontWeight.Normal,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // The pencil uses the danger color directly instead of the animated tint, and it
                // appears or vanishes at once.
                if (hasError) {
                    Icon(
                        painter = painterResource(Res.drawable.pencil_outline),
                        contentDescription = "Editar",
                        modifier = Modifier.size(14.dp),
                        tint = Dalbenia.colors.danger,
                    )
                }
            }
        }

        // The helper line sits outside the clickable box, so tapping it does not call onClick.
        if (hasError) {
            Text(
                text = "Haz clic para completar los campos requeridos",
                modifier = Modifier.padding(start = 4.dp, top = 6.dp),
                color = Dalbenia.colors.danger,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
