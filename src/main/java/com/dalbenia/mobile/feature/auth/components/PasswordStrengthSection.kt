/*
 * Shows a live password-strength panel: five regex requirements are checked against the password,
 * and the count of met rules becomes a score from 0 to 5. That score picks a label, a color and
 * how many of five bar segments fill. PasswordStrengthSection computes the statuses once per
 * password value and passes them to the header, bar and checklist, which only animate toward the
 * values they receive. Rows keep the order of the requirements list, so each row's stagger delay
 * follows that order.
 */
package com.dalbenia.mobile.feature.auth.components

import solmelia.core.designsystem.generated.resources.Res
import solmelia.core.designsystem.generated.resources.check_outline
import solmelia.core.designsystem.generated.resources.shield_outline
import solmelia.core.designsystem.generated.resources.x_outline
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dalbenia.mobile.designsystem.Dalbenia
import kotlin.text.Regex
import org.jetbrains.compose.resources.painterResource

private data class StrengthLabel(val text: String, val color: Color)

private data class Requirement(val regex: Regex, val text: String)

/**
 * Score counts matched rules, not characters: "abc12345" meets length, lowercase and digit, so it
 * scores 3 ("Moderada"). The special-character class covers only the listed ASCII punctuation, so
 * a space does not satisfy it.
 */
private val requirements = listOf(
    Requirement(Regex(""".{8,}"""), "Al menos 8 caracteres"),
    Requirement(Regex("""[a-z]"""), "Al menos 1 letra minúscula"),
    Requirement(Regex("""[A-Z]"""), "Al menos 1 letra mayúscula"),
    Requirement(Regex("""[0-9]"""), "Al menos 1 número"),
    Requirement(Regex("""[!@#$%^&*()_+\-=\[\]{};':"\\|,.<>/?]"""), "Al menos 1 carácter especial"),
)

/**
 * containsMatchIn searches anywhere in the string, so one matching character is enough and the
 * patterns need no anchors. An empty password matches none of them and scores 0.
 */
private fun Requirement.met(password: String) =
    regex.containsMatchIn(password)

@Composable
private fun strengthLabel(score: Int): StrengthLabel = when (score) {
    0 -> StrengthLabel("Ingresa una contraseña", Dalbenia.colors.onSurfaceMuted)
    1 -> StrengthLabel("Muy débil", Color(0xFFEF4444))
    2 -> StrengthLabel("Débil", Color(0xFFF97316))
    3 -> StrengthLabel("Moderada", Color(0xFFF59E0B))
    4 -> StrengthLabel("Fuerte", Color(0xFFFACC15))
    else -> StrengthLabel("Muy segura", Color(0xFF10B981))
}

@Composable
private fun strengthColor(score: Int): Color = when (score) {
    0 -> Dalbenia.colors.onSurfaceMuted
    1 -> Color(0xFFEF4444)
    2 -> Color(0xFFF97316)
    3 -> Color(0xFFF59E0B)
    4 -> Color(0xFFFACC15)
    else -> Color(0xFF10B981)
}

@Composable
fun PasswordStrengthSection(
    password: String,
    modifier: Modifier = Modifier,
) {
    // Keyed on password, so the regexes rerun only when the text changes. The score is recounted
    // from this cached list on every recomposition.
    val statuses = remember(password) {
        requirements.map { it.met(password) to it.text }
    }
    val score = statuses.count { it.first }
    val label = strengthLabel(score)
    val color = strengthColor(score)

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = 4.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        StrengthHeader(label)
        StrengthBar(score, color)
        RequirementsList(statuses)
    }
}

@Composable
private fun StrengthHeader(label: StrengthLabel) {
    // One animated value tints both the shield icon and the label text, so both fade together over
    // 300 ms when the score crosses a tier.
    val animatedColor by animateColorAsState(
        targetValue = label.color,
        animationSpec = tween(300, easing = FastOutSlowInEasing),
        label = "strength-color",
    )
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                painter = painterResource(Res.drawable.shield_outline),
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = animatedColor,
            )
            Spacer(Modifier.width(6.dp))
            Text(
                text = "Seguridad de contraseña",
                style = MaterialTheme.typography.labelMedium,
                color = Dalbenia.colors.onSurface,
                fontWeight = FontWeight.Medium,
            )
        }
        Text(
            text = label.text,
            style = MaterialTheme.typography.labelMedium,
            color = animatedColor,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

@Composable
private fun StrengthBar(score: Int, color: Color) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // There is one segment per requirement, and a segment fills when index < score, so score 3
        // fills segments 0, 1 and 2. The index * 75 delay staggers the fill, so the last segment
        // starts 300 ms after the first.
        repeat(5) { index ->
            val fillFraction by animateFloatAsState(
                targetValue = if (index < score) 1f else 0f,
                animationSpec = tween(500, delayMillis = index * 75, easing = FastOutSlowInEasing),
                label = "bar-$index",
            )
            val animatedColor by animateColorAsState(
                targetValue = color,
                animationSpec = tween(300, easing = FastOutSlowInEasing),
                label = "bar-color-$index",
            )
            // The outer box is the grey track. An empty segment shows only this track, because its
            // inner fill has zero width.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(6.dp)
                    .clip(RoundedCornerShape(3.dp))
                    .background(Dalbenia.colors.borderSubtle),
            ) {
                // The fill's width is the animated fraction of the track, from 0 to 1. It is
                // clipped with the same radius so a partial fill keeps rounded ends inside the
                // track.
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .fillMaxWidth(fillFraction)
                        .clip(RoundedCornerShape(3.dp))
                        .background(animatedColor),
                )
            }
        }
    }
}

@Composable
private fun RequirementsList(statuses: List<Pair<Boolean, String>>) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The delay grows by 50 ms per row, so the fifth row waits 200 ms. Only the scale
        // animation uses this delay; the colors start changing at once.
        statuses.forEachIndexed { index, (met, text) ->
            RequirementRow(met, text, staggerDelayMs = index * 50)
        }
    }
}

@Composable
private fun RequirementRow(met: Boolean, text: String, staggerDelayMs: Int) {
    // Unmet rows shrink their circle to 90% of its size and grow back to full size once the rule
    // is met.
    val scale by animateFloatAsState(
        targetValue = if (met) 1f else 0.9f,
        animationSpec = tween(300, staggerDelayMs, FastOutSlowInEasing),
        label = "req-scale",
    )
    val circleColor by animateColorAsState(
        targetValue = if (met) Color(0xFF10B981) else Dalbenia.colors.borderSubtle,
        animationSpec = tween(300, easing = FastOutSlowInEasing),
        label = "req-circle-color",
    )
    val textColor by animateColorAsState(
        targetValue = if (met) Color(0xFF10B981) else Dalbenia.colors.onSurfaceMuted,
        animationSpec = tween(300, easing = FastOutSlowInEasing),
        label = "req-text-color",
    )
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(18.dp)
                .graphicsLayer {
                    scaleX = scale
                    scaleY = scale
                }
                .clip(CircleShape)
                .background(circleColor),
            contentAlignment = Alignment.Center,
        ) {
            // The icon and its tint switch immediately when met changes, while the circle and text
            // colors fade over 300 ms.
            Icon(
                painter = painterResource(if (met) Res.drawable.check_outline else Res.drawable.x_outline),
                contentDescription = null,
                modifier = Modifier.size(12.dp),
                tint = if (met) Color.White else Dalbenia.colors.onSurfaceMuted,
            )
        }
        Spacer(Modifier.width(10.dp))
        Text(
            text = text,
            style = MaterialTheme.typography.bodySmall,
            color = textColor,
        )
    }
}
