/*
 * Renders a wrapping grid of option chips plus an optional selection counter, without holding any
 * state of its own. The caller owns the selection through selectedKeys and applies each tap
 * through onToggle. For every option, the grid works out whether the chip is selected and whether
 * it can be tapped, then hands both flags to Chip. Chip turns those flags into animated border,
 * background and text colours.
 */
package com.dalbenia.mobile.feature.onboarding.components.quick

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalbenia.mobile.designsystem.Dalbenia

/**
 * Grid de chips seleccionables. Cada tap llama a [onToggle] con la key
 * de la opción. Al alcanzar [maxSelection], los chips no seleccionados
 * quedan deshabilitados. Si [counterLabel] no es null, se muestra un
 * contador "n/max label" debajo del grid.
 *
 * Estilo de chip:
 *  - Borde 1.5dp brandPrimary cuando seleccionado, 1dp border-color si no.
 *  - Fondo brandPrimary al 10% cuando seleccionado, bg-color si no.
 *  - Texto labelLarge; brandPrimary y semibold cuando seleccionado.
 *  - Colores de borde, fondo y texto animados con spring.
 */
@Composable
fun SelectionChipGrid(
    options: List<ChipOption>,
    selectedKeys: Set<String>,
    onToggle: (String) -> Unit,
    maxSelection: Int,
    modifier: Modifier = Modifier,
    counterLabel: String? = null,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Selected chips always stay enabled so they can still be deselected at the limit. For
            // example, with maxSelection 3 and selected {a, b, c}, the check 3 < 3 fails and d is
            // disabled while a stays tappable. If maxSelection is 0, every unselected chip is
            // disabled. The grid itself never rejects a toggle, so any limit beyond disabling is
            // up to onToggle.
            options.forEach { option ->
                val isSelected = option.key in selectedKeys
                // Cuando multi-select y ya alcanzaste el máximo, los no
                // seleccionados quedan visualmente disabled (alpha 0.4).
                val canSelect = if (isSelected) true else selectedKeys.size < maxSelection
                Chip(
                    label = option.label,
                    isSelected = isSelected,
                    enabled = canSelect,
                    onClick = { onToggle(option.key) },
                )
            }
        }
        // The count is selectedKeys.size, so keys that match no option still count. The colour
        // turns brandPrimary only on exact equality: 3/3 is highlighted, but 4/3 falls back to
        // muted.
        if (counterLabel != null) {
            Spacer(Modifier.height(8.dp))
            Text(
                text = "${selectedKeys.size}/$maxSelection $counterLabel",
                color = if (selectedKeys.size == maxSelection) Dalbenia.colors.brandPrimary else Dalbenia.colors.onSurfaceMuted,
                style = MaterialTheme.typography.labelMedium.copy(fontSize = 12.sp),
            )
        }
    }
}

/**
 * Stateless chip: the caller supplies the selected and enabled flags and handles the click. All
 * three colours use the same spring, so they change in step.
 */
@Composable
private fun Chip(
    label: String,
    isSelected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val shape = CircleShape
    // Selection is checked first, so a selected chip gets the brand border even if it is disabled.
    // The faded border therefore only shows on unselected disabled chips.
    val borderColor by animateColorAsState(
        targetValue = when {
            isSelected -> Dalbenia.colors.brandPrimary
            enabled -> Dalbenia.colors.border
            else -> Dalbenia.colors.border.copy(alpha = 0.5f)
        },
        animationSpec = spring(dampingRatio = 0.85f, stiffness = 10_000f),
        label = "chip-border",
    )
    // The background depends only on selection, so a disabled chip keeps the plain bg colour.
    val bgColor by animateColorAsState(
        targetValue = if (isSelected) Dalbenia.colors.brandPrimary.copy(alpha = 0.10f) else Dalbenia.colors.bg,
        animationSpec = spring(dampingRatio = 0.85f, stiffness = 10_000f),
        label = "chip-bg",
    )
    val textColor by animateColorAsState(
        targetValue = when {
            isSelected -> Dalbenia.colors.brandPrimary
            enabled -> Dalbenia.colors.onSurface
            else -> Dalbenia.colors.onSurface.copy(alpha = 0.4f)
        },
        animationSpec = spring(dampingRatio = 0.85f, stiffness = 10_000f),
        label = "chip-text",
    )

    // clip comes before background and clickable, so the fill and the touch ripple follow the
    // circle shape. Padding comes last, so it insets only the label inside the fixed 40dp height.
    // When enabled is false, clickable ignores taps.
    Box(
        modifier = modifier
            .height(40.dp)
            .clip(shape)
            .background(bgColor)
            .border(
                width = if (isSelected) 1.5.dp else 1.dp,
                color = borderColor,
                shape = shape,
            )
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The font weight is not animated and switches at once, while the text colour eases in.
        Text(
            text = label,
            style = MaterialTheme.typography.labelLarge.copy(fontSize = 13.sp, fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Medium),
            color = textColor,
            modifier = Modifier.wrapContentSize(),
        )
    }
}
