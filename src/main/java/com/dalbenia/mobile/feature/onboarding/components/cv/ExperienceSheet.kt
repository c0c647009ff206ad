/*
 * Shows a blurred bottom sheet with a title, a hint and a wrapping row of pill chips, one for each
 * entry in CvExperienceLabels. The chip whose text equals currentLabel is drawn as selected.
 * Tapping a chip first passes its text to onSelect and then calls the dismiss lambda that
 * DalbeniaBlurSheet gives its content, so the caller hears the choice before closing starts. The
 * sheet keeps no state of its own, so the highlight moves only when the caller passes a new
 * currentLabel.
 */
package com.dalbenia.mobile.feature.onboarding.components.cv

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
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
import com.dalbenia.mobile.designsystem.components.sheet.DalbeniaBlurSheet
import com.dalbenia.mobile.feature.onboarding.state.cv.CvExperienceLabels

import dev.chrisbanes.haze.HazeState

/**
 * Bottom sheet listing the CvExperienceLabels ranges as chips. Picking one reports it and closes
 * the sheet.
 */
@Composable
internal fun ExperienceSheet(
    currentLabel: String?,
    hazeState: HazeState,
    onSelect: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    val colors = Dalbenia.colors
    // onDismiss goes to the sheet itself, while chip taps use the content's dismiss lambda instead
    // of calling onDismiss directly.
    DalbeniaBlurSheet(
        hazeState = hazeState,
        onDismiss = onDismiss,
        containerColor = colors.bg,
    ) { dismiss ->
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "Tu experiencia",
                color = colors.onSurface,
                style = MaterialTheme.typography.titleMedium.copy(
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                ),
            )
            Text(
                text = "Elige el rango que mejor te describe.",
                color = colors.onSurfaceMuted,
                style = MaterialTheme.typography.bodySmall.copy(fontSize = 13.sp),
            )

            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Matching is exact string equality, so a null currentLabel or a value not in the
                // list highlights no chip.
                CvExperienceLabels.forEach { option ->
                    ExperienceChip(
                        label = option,
                        selected = option == currentLabel,
                        onClick = {
                            onSelect(option)
                            dismiss()
                        },
                    )
                }
            }
            // Adds to the 16dp column gap and 16dp bottom padding, leaving 40dp below the chips.
            Spacer(Modifier.height(8.dp))
        }
    }
}

@Composable
private fun ExperienceChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val colors = Dalbenia.colors
    // A 999dp radius is larger than half of any chip's height, so the corners clamp to a full
    // pill.
    val shape = RoundedCornerShape(999.dp)
    // Selected chips get a 10% brand tint and a 45% brand border, while unselected chips use the
    // plain surface and border colors.
    val background = if (selected) colors.brandPrimary.copy(alpha = 0.10f) else colors.surface
    val borderColor = if (selected) colors.brandPrimary.copy(alpha = 0.45f) else colors.border
    val textColor = if (selected) colors.brandPrimary else colors.onSurface
    // Clip comes before background and clickable so the fill and ripple stay inside the pill.
    // Padding comes last so the click area includes it, and the 44dp minimum height keeps the tap
    // target usable.
    Row(
        modifier = Modifier
            .heightIn(min = 44.dp)
            .clip(shape)
            .background(background)
            .border(width = 1.dp, color = borderColor, shape = shape)
            .clickable(onClick = onClick)
            .padding(horizontal = 18.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The bolder weight marks selection in addition to the color change.
        Text(
            text = label,
            color = textColor,
            style = MaterialTheme.typography.labelMedium.copy(
                fontSize = 14.sp,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
            ),
        )
    }
}
