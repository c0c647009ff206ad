/*
 * Draws a collapsing event banner whose height follows the app bar's collapse offset plus a
 * pull-down offset. A background layer (the cover image or a bundled banner) is the blur source
 * that the glass action buttons sample. As collapseFraction goes from 0 to 1, a purple gradient
 * fades over the image, the logo and metadata block fades out, and a one-line title fades in near
 * the top. collapsingHeight sizes both the outer frame and the image layers, so they stay aligned
 * as the header shrinks or is pulled.
 */
package com.dalbenia.mobile.feature.home.components.eventos

import solmelia.core.designsystem.generated.resources.Res
import solmelia.core.designsystem.generated.resources.banner_summit
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layout
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.dalbenia.mobile.designsystem.rememberDisplayFontFamily
import compose.icons.TablerIcons
import compose.icons.tablericons.CalendarEvent
import compose.icons.tablericons.Lock
import compose.icons.tablericons.MapPin
import compose.icons.tablericons.Qrcode
import compose.icons.tablericons.Scan
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeTint
import dev.chrisbanes.haze.hazeEffect
import dev.chrisbanes.haze.hazeSource
import dev.chrisbanes.haze.rememberHazeState
import org.jetbrains.compose.resources.painterResource
import kotlin.ranges.coerceIn

/**
 * Base fill for the frame and the colour the cover gradient darkens toward, so the image edge
 * blends into the background.
 */
private val HeaderBottom = Color(0xFF241A52)
/**
 * Drawn left to right over the whole banner and revealed in proportion to collapseFraction.
 */
private val CollapsedGradient = listOf(
    Color(0xFF382A8C),
    Color(0xFF5A3FE0),
)

/**
 * Distance of the collapsed title below topInset, before any pull offset is added.
 */
private val CollapsedTitleY = 21.dp
val HeaderExpandedNoCountdownDp = 208.dp
val HeaderCollapsedContentDp = 64.dp

/**
 * collapseFraction and pullOffset are lambdas that are read only inside offset, graphicsLayer and
 * layout blocks. Changing values are therefore picked up in those layout and draw steps.
 */
@Composable
fun EventHeader(
    title: String,
    dateRange: String,
    venue: String,
    coverImageUrl: String,
    logoImageUrl: String,
    topInset: Dp,
    collapseFraction: () -> Float,
    maxHeaderPx: Float,
    /**
     * Estado del TopAppBar; el alto del banner sigue [TopAppBarState.heightOffset] (colapso).
     */
    appBarState: TopAppBarState,
    /** Desplazamiento del jalón (overscroll) que baja el banner. */
    pullOffset: () -> Dp,
    onQrClick: (() -> Unit)? = null,
    onCheckinClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // The fallback is also used as the content description for both the cover and the logo.
    val displayTitle = title.ifBlank { "Evento" }
    // A blank cover selects the bundled banner and also hides the whole logo and metadata column,
    // even when a logo URL is given.
    val blank = coverImageUrl.isBlank()
    // Shared between the background box, which is the haze source, and the action buttons, which
    // blur whatever the background shows behind them.
    val hazeState = rememberHazeState()

    // The frame's height includes the pull offset, and clipToBounds keeps the shifted image layers
    // from drawing outside it.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .collapsingHeight(maxHeaderPx, appBarState, pullOffset)
            .clipToBounds()
            .background(HeaderBottom),
    ) {
        // Only this box feeds the blur, so the title, metadata and buttons are not blurred into
        // the glass buttons.
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(HeaderBottom)
                .hazeSource(hazeState),
        ) {
            if (!blank) {
                // The image height leaves out the pull, and the image is shifted down by it
                // instead. While pulling, the image slides rather than stretches. The frame grows
                // by the same pull, so the image's bottom edge stays on the frame's bottom edge.
                AsyncImage(
                    model = coverImageUrl,
                    contentDescription = displayTitle,
                    modifier = Modifier
                        .fillMaxWidth()
                        .collapsingHeight(maxHeaderPx, appBarState)
                        .offset { IntOffset(0, pullOffset().roundToPx()) },
                    alignment = Alignment.Center,
                    contentScale = ContentScale.Crop,
                )
                // Degradado hacia el color de fondo sobre la portada.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .collapsingHeight(maxHeaderPx, appBarState)
                        .offset { IntOffset(0, pullOffset().roundToPx()) }
                        .background(
                            Brush.verticalGradient(
                                0f to Color.Transparent,
                                0.45f to HeaderBottom.copy(alpha = 0.12f),
                                1f to HeaderBottom.copy(alpha = 0.82f),
                            ),
                        ),
                )
            } else {
                // Same sizing and pull shift as the cover. Bottom alignment means the crop removes
                // the top of the bundled banner.
                Image(
                    painter = painterResource(Res.drawable.banner_summit),
                    contentDescription = displayTitle,
                    modifier = Modifier
                        .fillMaxWidth()
                        .collapsingHeight(maxHeaderPx, appBarState)
                        .offset { IntOffset(0, pullOffset().roundToPx()) },
                    // Recorte superior del banner: conserva la parte inferior.
                    alignment = Alignment.BottomCenter,
                    contentScale = ContentScale.Crop,
                )
            }
            // The alpha equals collapseFraction directly: 0 when expanded, 0.5 halfway through the
            // collapse, and at 1 the gradient fully covers the image.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .graphicsLayer { alpha = collapseFraction() }
                    .background(
                        Brush.horizontalGradient(CollapsedGradient),
                    ),
            )
        }

        // Shifted by the same pull as the image and faded as 1 − fraction, clamped to 0..1. At
        // fraction 0.4 it is 60% opaque.
        if (!blank) {
            Column(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(start = 18.dp, end = 18.dp, bottom = 42.dp)
                    // El mismo offset que el banner, así el bloque acompaña la imagen al jalar.
                    .offset { IntOffset(0, pullOffset().roundToPx()) }
                    // Se apaga al colapsar.
                    .graphicsLayer { alpha = (1f - collapseFraction()).coerceIn(0f, 1f) },
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // Height is capped at 82dp and width at 82% of the column. Fit keeps the whole
                // logo visible, aligned to the start.
                if (logoImageUrl.isNotBlank()) {
                    AsyncImage(
                        model = logoImageUrl,
                        contentDescription = displayTitle,
                        modifier = Modifier
                            .heightIn(max = 82.dp)
                            .fillMaxWidth(0.82f),
                        alignment = Alignment.CenterStart,
                        contentScale = ContentScale.Fit,
                    )
                }
                // Date and venue wrap to a second line when they don't fit side by side. The row
                // is empty when both are blank.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(18.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // A blank value shows neither its icon nor its text.
                    if (dateRange.isNotBlank()) {
                        MetaRow(TablerIcons.CalendarEvent, dateRange)
                    }
                    if (venue.isNotBlank()) {
                        MetaRow(TablerIcons.MapPin, venue)
                    }
                }
            }
        }

        // Sigue al banner al jalar y no se descuelga del borde.
        val actionModifier = Modifier
            .align(Alignment.TopEnd)
            .offset { IntOffset(0, (topInset + pullOffset() + 11.dp).roundToPx()) }
            .padding(end = 18.dp)
        // Check-in takes priority over the pass QR. The lock appears only when both callbacks are
        // null. The button is shifted by topInset, the pull offset and 11dp, so it moves down with
        // the banner.
        if (onCheckinClick != null) {
            GlassCircleButton(
                vector = TablerIcons.Scan,
                description = "Escanear check-in",
                hazeState = hazeState,
                onClick = onCheckinClick,
                modifier = actionModifier,
            )
        } else if (onQrClick == null) {
            // The lock is not clickable.
            GlassLockChip(hazeState = hazeState, modifier = actionModifier)
        } else {
            GlassCircleButton(
                vector = TablerIcons.Qrcode,
                description = "Mi pase",
                hazeState = hazeState,
                onClick = onQrClick,
                modifier = actionModifier,
            )
        }

        // The title stays hidden until collapseFraction reaches 0.35, then fades linearly. At
        // 0.675 its alpha is (0.675 − 0.35) / 0.65 = 0.5, and at 1 it is fully shown. The 74dp end
        // padding keeps it clear of the 42dp button and that button's 18dp end padding.
        Text(
            text = displayTitle,
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = 22.dp, end = 74.dp)
                .offset { IntOffset(0, (topInset + pullOffset() + CollapsedTitleY).roundToPx()) }
                .graphicsLayer { alpha = ((collapseFraction() - 0.35f) / 0.65f).coerceIn(0f, 1f) },
            color = Color.White,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = rememberDisplayFontFamily(),
            lineHeight = 22.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

/**
 * Alto del cuadro = [maxHeaderPx] + [TopAppBarState.heightOffset] + [pullOffset]; el contenido se mide
 * con ese alto fijo.
 */
private fun Modifier.collapsingHeight(
    maxHeaderPx: Float,
    appBarState: TopAppBarState,
    pullOffset: () -> Dp = { 0.dp },
): Modifier = layout { measurable, constraints ->
    val h = (maxHeaderPx + appBarState.heightOffset).toDp().roundToPx() + pullOffset().roundToPx()
    // h is rounded to whole pixels, with the pull rounded separately. For example, maxHeaderPx 600
    // with heightOffset −150 gives 450px plus the pull. Child content is forced to exactly h, both
    // minimum and maximum.
    val placeable = measurable.measure(
        constraints.copy(
            minHeight = h,
            maxHeight = h,
        ),
    )
    // The reported height is h whatever the child would prefer. The child sits at the top-left,
    // and the width comes from the incoming constraints.
    layout(placeable.width, h) {
        placeable.place(0, 0)
    }
}

// ══════════════════════════════════════════════════════════════════════════
// Botones circulares glass (QR / Check-in)
// ══════════════════════════════════════════════════════════════════════════

@Composable
private fun GlassCircleButton(
    vector: ImageVector,
    description: String,
    hazeState: HazeState,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Clipping before the haze effect keeps the blur and tint inside the circle. The border and
    // click handling then apply to that same 42dp circle.
    Box(
        modifier = modifier
            .size(42.dp)
            .clip(CircleShape)
            .hazeEffect(hazeState) {
                // These blur, tint and noise values match GlassLockChip, so the lock and the
                // buttons look the same.
                blurRadius = 18.dp
                tints = listOf(HazeTint(Color.White.copy(alpha = 0.15f)))
                noiseFactor = 0.05f
            }
            .border(1.dp, Color.White.copy(alpha = 0.35f), CircleShape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = vector,
            contentDescription = description,
            modifier = Modifier.size(22.dp),
            tint = Color.White,
        )
    }
}

/** Candado en lugar del QR cuando no hay acción disponible. */
@Composable
private fun GlassLockChip(
    hazeState: HazeState,
    modifier: Modifier = Modifier,
) {
    // Same glass circle as the buttons but without a click handler. It marks that no action is
    // available.
    Box(
        modifier = modifier
            .size(42.dp)
            .clip(CircleShape)
            .hazeEffect(hazeState) {
                blurRadius = 18.dp
                tints = listOf(HazeTint(Color.White.copy(alpha = 0.15f)))
                noiseFactor = 0.05f
            }
            .border(1.dp, Color.White.copy(alpha = 0.35f), CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // The icon is smaller and dimmer than the button icons, to read as inactive.
        Icon(
            imageVector = TablerIcons.Lock,
            contentDescription = "Sin acceso al evento",
            modifier = Modifier.size(20.dp),
            tint = Color.White.copy(alpha = 0.72f),
        )
    }
}

/**
 * One metadata item: an icon, then single-line text that is cut with an ellipsis when space runs
 * out.
 */
@Composable
private fun MetaRow(vector: ImageVector, text: String) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(7.dp),
    ) {
        // The icon has no content description because the text beside it already carries the
        // meaning.
        Icon(
            imageVector = vector,
            contentDescription = null,
            modifier = Modifier.size(17.dp),
            tint = Color.White.copy(alpha = 0.9f),
        )
        Text(
            text = text,
            color = Color.White,
            fontSize = 14.5.sp,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
