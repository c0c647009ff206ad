/*
 * Draws a tap target for choosing a CV and swaps between an empty prompt and a summary of the
 * chosen file. CvDropZone keeps no state of its own: whether pickedFile is null sets the border,
 * decides if the box reacts to taps, and picks which of two AnimatedVisibility blocks is shown.
 * Picking and removing are left to the caller's onPick and onRemove, so the view only changes when
 * the caller passes a new pickedFile. FilledState works out a size in KB and a short type label
 * from the file it is given.
 */
package com.dalbenia.mobile.feature.onboarding.components.cv

import solmelia.core.designsystem.generated.resources.Res
import solmelia.core.designsystem.generated.resources.upload_outline
import solmelia.core.designsystem.generated.resources.x_outline
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalbenia.mobile.designsystem.Dalbenia
import com.dalbenia.mobile.feature.onboarding.platform.PickedFile
import org.jetbrains.compose.resources.painterResource

/**
 * Tap-to-pick file zone. Empty state shows a brand-colored upload icon and copy;
 * picked state displays the filename + size + a remove pill.
 */
@Composable
fun CvDropZone(
    pickedFile: PickedFile?,
    onPick: () -> Unit,
    onRemove: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = Dalbenia.colors
    val shape = RoundedCornerShape(20.dp)
    // A picked file gets a thicker border in the brand color, and the empty state keeps the plain
    // border.
    val borderWidth = if (pickedFile == null) 1.dp else 1.5.dp
    val borderColor = if (pickedFile == null) colors.border else colors.brandPrimary
    // Only the empty box takes taps, so onPick cannot fire from the box once a file is present and
    // the remove pill is the only tap target left.
    val clickable = if (pickedFile == null) Modifier.clickable(onClick = onPick) else Modifier

    Box(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(colors.surface)
            .border(borderWidth, borderColor, shape)
            .then(clickable)
            .padding(horizontal = 24.dp, vertical = 32.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Both blocks are centered in the same Box and overlap while switching. The empty state
        // slides in from above (-it/6, so 120px of content starts 20px up), and the filled state
        // slides in from below.
        AnimatedVisibility(
            visible = pickedFile == null,
            enter = fadeIn() + slideInVertically { -it / 6 },
            exit = fadeOut() + slideOutVertically { -it / 6 },
        ) {
            EmptyState()
        }
        AnimatedVisibility(
            visible = pickedFile != null,
            enter = fadeIn() + slideInVertically { it / 6 },
            exit = fadeOut() + slideOutVertically { it / 6 },
        ) {
            // pickedFile stays nullable here. While this block animates out after a removal,
            // pickedFile is already null and FilledState draws nothing.
            FilledState(pickedFile = pickedFile, onRemove = onRemove)
        }
    }
}

@Composable
internal fun EmptyState() {
    val colors = Dalbenia.colors
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Box(
            modifier = Modifier
                .size(72.dp)
                .clip(CircleShape)
                .background(colors.brandPrimary.copy(alpha = 0.10f)),
            contentAlignment = Alignment.Center,
        ) {
            // contentDescription is null, so accessibility services read only the two texts below.
            Icon(
                painter = painterResource(Res.drawable.upload_outline),
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = colors.brandPrimary,
            )
        }
        Text(
            text = "Toca para seleccionar tu CV",
            color = colors.onSurface,
            style = MaterialTheme.typography.titleSmall.copy(
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            ),
            textAlign = TextAlign.Center,
        )
        // The formats and limit are display text only, and nothing in this file checks the file's
        // type or size.
        Text(
            text = "PDF, DOCX  ·  Máximo 10 MB",
            color = colors.onSurfaceMuted,
            style = MaterialTheme.typography.bodySmall.copy(fontSize = 12.sp),
            textAlign = TextAlign.Center,
        )
    }
}

@Composable
private fun FilledState(pickedFile: PickedFile?, onRemove: () -> Unit) {
    // This returns early for a null file, which happens while the filled block is exiting.
    if (pickedFile == null) return
    val colors = Dalbenia.colors
    // Negative sizes are clamped to 0, and integer division truncates, so 1,536 bytes shows as 1
    // KB and anything under 1,024 bytes shows as 0 KB.
    val sizeKb = (pickedFile.sizeBytes.coerceAtLeast(0L)) / 1024L
    // "pdf" is tested before "word". A Word MIME type such as
    // application/vnd.openxmlformats-officedocument.wordprocessingml.document gives "DOCX".
    // Otherwise the label comes from the name, so "cv.final.odt" gives "ODT" and a name with no
    // dot is uppercased whole.
    val extension = when {
        pickedFile.mimeType.contains("pdf") -> "PDF"
        pickedFile.mimeType.contains("word") -> "DOCX"
        else -> pickedFile.name.substringAfterLast('.').uppercase()
    }

    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Box(
            modifier = Modifier
                .size(56.dp)
                .clip(CircleShape)
                .background(colors.brandPrimary.copy(alpha = 0.12f)),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = extension,
                color = colors.brandPrimary,
                style = MaterialTheme.typography.labelSmall.copy(
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                ),
            )
        }
        Text(
            text = pickedFile.name,
            color = colors.onSurface,
            style = MaterialTheme.typography.titleSmall.copy(
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            ),
            textAlign = TextAlign.Center,
        )
        // The size line repeats the same label that appears inside the circle above.
        Text(
            text = "$sizeKb KB  ·  $extension",
            color = colors.onSurfaceMuted,
            style = MaterialTheme.typography.bodySmall.copy(fontSize = 12.sp),
        )
        Spacer(Modifier.height(4.dp))
        // Here too, clip comes before background and clickable so the tint and ripple stay inside
        // the rounded corners. Padding after clickable enlarges the tap area around the icon and
        // text.
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(10.dp))
                .background(colors.dangerSubtle.copy(alpha = 0.55f))
                .clickable(onClick = onRemove)
                .padding(horizontal = 14.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // The icon is decorative, and the "Quitar" text carries the meaning for accessibility.
            Icon(
                painter = painterResource(Res.drawable.x_outline),
                contentDescription = null,
                modifier = Modifier.size(12.dp),
                tint = colors.danger,
            )
            Text(
                text = "Quitar",
                color = colors.danger,
                style = MaterialTheme.typography.labelMedium.copy(
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                ),
            )
        }
    }
}
