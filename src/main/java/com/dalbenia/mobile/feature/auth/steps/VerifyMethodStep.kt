/*
 * Renders the step where the user picks how to verify, as a column of selectable cards above a
 * confirm button. The selection is hoisted: the caller passes the current method in and receives
 * taps through the select callback. Each card works out its border and background from whether its
 * option is enabled and selected, and draws a radio ring through the dot helper. The confirm
 * button reflects the caller's pending flag.
 */
package com.dalbenia.mobile.feature.auth.steps

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dalbenia.mobile.designsystem.Dalbenia
import com.dalbenia.mobile.designsystem.components.DalbeniaPrimaryButton
import com.dalbenia.mobile.feature.auth.state.VerificationMethod

/**
 * Verification method picker.
 *
 * Only OTP is enabled; magic link and WhatsApp are rendered but disabled.
 */
@Composable
fun VerifyMethodStep(
    selected: VerificationMethod,
    isPending: Boolean,
    onSelect: (VerificationMethod) -> Unit,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The option list is remembered with no keys, so it is built once and kept across
    // recompositions; its order is the order the cards appear.
    val options = remember {
        listOf(
            MethodOption(VerificationMethod.Otp,       "Código por correo",  "Recibe un código de 6 dígitos", true),
            MethodOption(VerificationMethod.MagicLink, "Enlace mágico",      "Próximamente", false),
            MethodOption(VerificationMethod.WhatsApp,  "WhatsApp",           "Próximamente", false),
        )
    }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "¿Cómo quieres verificar?",
            style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.SemiBold),
            color = Dalbenia.colors.onSurface,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(8.dp))

        // A card looks selected only when its method equals the passed-in selection, so a tap
        // changes nothing visible until the caller passes the new method back.
        options.forEach { opt ->
            MethodCard(
                option = opt,
                isSelected = opt.method == selected,
                onClick = { onSelect(opt.method) },
            )
        }

        Spacer(Modifier.height(8.dp))
        // While pending, the button is disabled and shows its loading state, so confirm cannot be
        // triggered a second time.
        DalbeniaPrimaryButton(
            text = "Continuar",
            onClick = onConfirm,
            enabled = !isPending,
            loading = isPending,
        )
    }
}

@Composable
private fun MethodCard(
    option: MethodOption,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(14.dp)

    // Enabled is checked before selection, so a disabled option never gets the brand border. For
    // example, if the selection is MagicLink, its card still uses borderSubtle.
    val borderColor = when {
        !option.enabled  -> Dalbenia.colors.borderSubtle
        isSelected       -> Dalbenia.colors.brandPrimary
        else             -> Dalbenia.colors.border
    }
    // Disabled cards use the normal surface colour at 60% alpha, which sets them apart from idle
    // enabled cards.
    val bgColor = when {
        !option.enabled  -> Dalbenia.colors.surface.copy(alpha = 0.6f)
        isSelected       -> Dalbenia.colors.surfaceActive
        else             -> Dalbenia.colors.surface
    }

    // Clipping before the background keeps the fill inside the rounded corners. With selectable
    // disabled, taps on that option are ignored. Padding comes last, so it sits inside both the
    // border and the tap area.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(bgColor)
            .border(1.5.dp, borderColor, shape)
            .selectable(selected = isSelected, enabled = option.enabled, onClick = onClick)
            .padding(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Radio dot
            RadioDot(isSelected, option.enabled)

            Spacer(Modifier.width(12.dp))

            // The weight lets the label column take the row width left over after the dot and
            // spacer.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = option.label,
                    style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Medium),
                    color = if (option.enabled) Dalbenia.colors.onSurface else Dalbenia.colors.onSurfaceMuted,
                )
                Text(
                    text = option.description,
                    style = MaterialTheme.typography.bodySmall,
                    color = Dalbenia.colors.onSurfaceMuted,
                )
            }
        }
    }
}

@Composable
private fun RadioDot(isSelected: Boolean, enabled: Boolean) {
    // Disabled and unselected options both get the plain border colour; only an enabled, selected
    // option gets the brand ring.
    val color = when {
        !enabled      -> Dalbenia.colors.border
        isSelected    -> Dalbenia.colors.brandPrimary
        else          -> Dalbenia.colors.border
    }
    Box(
        modifier = Modifier
            .size(20.dp)
            .clip(CircleShape)
            .border(2.dp, color, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // The inner dot needs both flags, so a disabled option that is somehow selected shows an
        // empty ring.
        if (isSelected && enabled) {
            Box(
                Modifier
                    .size(10.dp)
                    .clip(CircleShape)
                    .background(Dalbenia.colors.brandPrimary)
            )
        }
    }
}
