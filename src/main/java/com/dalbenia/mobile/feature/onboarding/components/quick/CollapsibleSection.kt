/*
 * Draws one numbered step of the quick wizard: a header with a circular number chip and a title is
 * always shown, and below it at most one of three bodies appears. The caller's content shows when
 * enabled is true; when it is false, a tinted pill shows the summary if it is non-blank, or else
 * the muted pending hint. The three AnimatedVisibility conditions never overlap, so switching
 * enabled or the summary swaps bodies with a vertical expand and fade. The outer Column animates
 * its own height so the swap resizes smoothly.
 */
package com.dalbenia.mobile.feature.onboarding.components.quick

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalbenia.mobile.designsystem.Dalbenia

/**
 * Container colapsable de una sección del wizard rápido.
 *
 * @param stepNumber chip numérico ("1", "2"…) para anclar al usuario en la progresión.
 * @param title       título semántico de la sección.
 * @param enabled     true = sección actual, se renderiza el [content]; false = colapsada.
 * @param collapsedSummary texto mostrado en modo colapsado (ej. "Castelldefels · 🌙 Noche").
 * @param pendingHint texto mostrado en modo colapsado cuando no hay [collapsedSummary].
 * @param content     contenido visible cuando está expandida.
 */
@Composable
fun CollapsibleSection(
    stepNumber: String,
    title: String,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    collapsedSummary: String? = null,
    pendingHint: String? = "Continúa aquí",
    content: @Composable () -> Unit,
) {
    // animateContentSize with a medium-low stiffness spring smooths the height change as bodies
    // enter and leave, so sections below move gradually instead of jumping.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .animateContentSize(animationSpec = spring(stiffness = Spring.StiffnessMediumLow)),
    ) {
        // Header — chip numérico + título (siempre visible)
        androidx.compose.foundation.layout.Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 28dp chip gets a 12% brand tint when the step is current and the hover surface
            // colour otherwise, matching the text colour switch inside it.
            androidx.compose.foundation.layout.Box(
                modifier = Modifier
                    .size(28.dp)
                    .clip(CircleShape)
                    .background(
                        if (enabled) Dalbenia.colors.brandPrimary.copy(alpha = 0.12f)
                        else Dalbenia.colors.surfaceHover,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    stepNumber,
                    color = if (enabled) Dalbenia.colors.brandPrimary else Dalbenia.colors.onSurfaceMuted,
                    style = MaterialTheme.typography.labelSmall.copy(
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                    ),
                )
            }
            // The 28dp chip plus this 12dp gap make 40dp, which is why the pill and hint use a
            // 40dp start padding: it lines them up under the title text.
            Spacer(Modifier.width(12.dp))
            Text(
                title,
                color = if (enabled) Dalbenia.colors.onSurface else Dalbenia.colors.onSurfaceMuted,
                style = MaterialTheme.typography.titleSmall.copy(
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                ),
            )
        }

        // This gap stays even when enabled is false and both summary and hint are blank, so the
        // header always keeps 12dp of space below it.
        Spacer(Modifier.height(12.dp))

        // Contenido expandido o summary colapsado
        AnimatedVisibility(
            visible = enabled,
            enter = expandVertically() + fadeIn(),
            exit  = shrinkVertically() + fadeOut(),
        ) {
            // Wrapping in a Column stacks several emitted children vertically instead of
            // overlapping them.
            Column { content() }
        }

        // This shows only when the step is collapsed and the summary has visible characters. For
        // example, enabled=false with summary "Noche" shows the pill, while "  " hides it.
        AnimatedVisibility(
            visible = !enabled && collapsedSummary != null && collapsedSummary.isNotBlank(),
            enter = expandVertically() + fadeIn(),
            exit  = shrinkVertically() + fadeOut(),
        ) {
            // The elvis fallback only satisfies the nullable type; if the summary turns null, the
            // exiting pill may briefly render empty text while it shrinks.
            CollapsedPill(collapsedSummary ?: "")
        }

        // This is the complement of the pill condition. With enabled=false, summary "  " and the
        // default hint, the hint shows. If the hint is also blank, nothing shows below the header.
        AnimatedVisibility(
            visible = !enabled && (collapsedSummary.isNullOrBlank()) && !pendingHint.isNullOrBlank(),
            enter = expandVertically() + fadeIn(),
            exit  = shrinkVertically() + fadeOut(),
        ) {
            Text(
                pendingHint ?: "",
                color = Dalbenia.colors.onSurfaceMuted,
                style = MaterialTheme.typography.bodySmall.copy(fontSize = 12.sp),
                modifier = Modifier.padding(start = 40.dp),
            )
        }
    }
}

@Composable
private fun CollapsedPill(text: String) {
    // The first padding sits outside the clip, so the 40dp indent stays untinted. The border
    // reuses the 12dp corner shape so the outline follows the clipped corners, and the last
    // padding insets the text inside it.
    androidx.compose.foundation.layout.Box(
        modifier = Modifier
            .padding(start = 40.dp)
            .clip(androidx.compose.foundation.shape.RoundedCornerShape(12.dp))
            .background(Dalbenia.colors.brandPrimary.copy(alpha = 0.08f))
            .border(1.dp, Dalbenia.colors.brandPrimary.copy(alpha = 0.3f), androidx.compose.foundation.shape.RoundedCornerShape(12.dp))
            .padding(horizontal = 12.dp, vertical = 6.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // No line limit is set, so a long summary wraps and makes the pill taller.
        Text(
            text,
            color = Dalbenia.colors.brandPrimary,
            style = MaterialTheme.typography.labelMedium.copy(
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
            ),
        )
    }
}
