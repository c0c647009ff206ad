/*
 * Builds the venue section of the event map: a header with name, address and an optional
 * directions button, a floor plan preview with zone rectangles drawn over the image, and a legend
 * listing the zones. Tapping the preview sets local state that shows a full-screen dialog. In the
 * dialog, pinch, drag, double tap and four buttons all drive the same three Animatables for scale,
 * pan offset and rotation. Every pan target passes through clampOffset, which limits movement to
 * the part of the scaled, possibly rotated plan that overflows the screen. Zone coordinates are
 * multiplied by the drawn box size, so they act as fractions of the image area.
 */
package com.dalbenia.mobile.feature.home.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import coil3.compose.AsyncImagePainter
import coil3.compose.rememberAsyncImagePainter

import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.domain.model.EventVenue
import com.dalbenia.mobile.domain.model.EventZone
import com.dalbenia.mobile.feature.home.components.eventos.parseHexColor
import com.dalbenia.mobile.feature.home.components.loading.ProvideShimmer

import compose.icons.TablerIcons
import compose.icons.tablericons.MapPin
import compose.icons.tablericons.Maximize
import compose.icons.tablericons.RotateClockwise
import compose.icons.tablericons.X
import compose.icons.tablericons.ZoomIn
import compose.icons.tablericons.ZoomOut

import kotlinx.coroutines.launch

/**
 * Mapa del evento: encabezado del recinto, previsualización del plano (al
 * tocarla se abre el plano a pantalla completa) y leyenda de zonas.
 *
 * Sobre la imagen [EventVenue.mapImageUrl] se dibujan las zonas del venue.
 * Si el venue no trae URL de plano, se muestra un placeholder.
 */
@Composable
fun MapScreen(
    venue: EventVenue,
    onOpenLocation: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The dialog's scale, offset and rotation are remembered inside the dialog, so setting this
    // back to false drops them and each reopening starts unzoomed and unrotated.
    var showFullFloorPlan by remember { mutableStateOf(false) }

    Column(
        modifier = modifier.fillMaxWidth(),
    ) {
        // The directions button is shown only when mapsUrl is not blank; the callback takes no
        // arguments, so the caller must already know which venue to open.
        VenueHeader(
            name = venue.name,
            address = venue.address,
            hasMapsUrl = venue.mapsUrl.isNotBlank(),
            onLocationClick = onOpenLocation,
        )
        Spacer(modifier = Modifier.height(10.dp))

        FloorPlanPreview(
            venue = venue,
            onExpand = { showFullFloorPlan = true },
            modifier = Modifier.fillMaxWidth(),
        )

        // The legend and its spacer are emitted only together, so a venue without zones leaves no
        // empty card or stray gap.
        if (venue.zones.isNotEmpty()) {
            Spacer(modifier = Modifier.height(10.dp))
            ZoneLegendCard(zones = venue.zones)
        }
    }

    // Dialog opens its own window, so placing it after the Column does not affect the layout of
    // the screen itself.
    if (showFullFloorPlan) {
        FloorPlanFullScreen(
            venue = venue,
            onDismiss = { showFullFloorPlan = false },
        )
    }
}

/**
 * Renders a single row: a decorative pin badge, then name and address, then the directions button
 * when hasMapsUrl is true.
 */
@Composable
private fun VenueHeader(
    name: String,
    address: String,
    hasMapsUrl: Boolean,
    onLocationClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(DalbeniaSummit.surface)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(44.dp)
                .clip(CircleShape)
                .background(DalbeniaSummit.primary.copy(alpha = 0.10f)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = TablerIcons.MapPin,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = DalbeniaSummit.primary,
            )
        }
        Spacer(modifier = Modifier.width(12.dp))
        // weight(1f) gives the text column all width left over by the badge and button, so long
        // names ellipsize instead of pushing the button off screen.
        Column(modifier = Modifier.weight(1f)) {
            // A blank name falls back to a fixed label, so the row never renders an empty title.
            Text(
                text = name.ifBlank { "Recinto del evento" },
                color = DalbeniaSummit.textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // With a blank address the second line is left out entirely and the header gets
            // shorter.
            if (address.isNotBlank()) {
                Text(
                    text = address,
                    color = DalbeniaSummit.textSecondary,
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
        // The button and its leading spacer appear only together, so the text column reaches the
        // edge when there is no maps URL.
        if (hasMapsUrl) {
            Spacer(modifier = Modifier.width(8.dp))
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .background(DalbeniaSummit.primary)
                    .clickable(onClick = onLocationClick)
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = "Cómo llegar",
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}

/** Previsualización inline del plano completo con tap para abrir a pantalla completa. */
@Composable
private fun FloorPlanPreview(
    venue: EventVenue,
    onExpand: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A blank URL shows a fixed 16:9 placeholder with no click handler and returns early, so the
    // full-screen plan cannot be opened and no image request is made.
    if (venue.mapImageUrl.isBlank()) {
        Box(
            modifier = modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .clip(RoundedCornerShape(16.dp))
                .background(Color(0xFFF1F5F9)),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = "Sin plano disponible",
                color = DalbeniaSummit.textFaint,
                fontSize = 12.sp,
            )
        }
        return
    }

    val painter = rememberAsyncImagePainter(model = venue.mapImageUrl)
    val painterState by painter.state.collectAsState()
    // Both Empty and Loading count as loading. Error and Success do not, so a failed request shows
    // the bare surface with the expand hints.
    val isLoading = painterState is AsyncImagePainter.State.Loading ||
        painterState is AsyncImagePainter.State.Empty
    val intrinsicSize = painter.intrinsicSize
    // Intrinsic size stays Unspecified until the image is known, so 16:9 is used meanwhile; the
    // height check avoids dividing by zero. A 1600x900 image gives 1.777, and the box then takes
    // that ratio.
    val imageAspect = if (intrinsicSize != androidx.compose.ui.geometry.Size.Unspecified && intrinsicSize.height > 0) {
        intrinsicSize.width / intrinsicSize.height
    } else {
        16f / 9f
    }

    // Because the box has the image's own aspect ratio, Crop scales the image to fill it exactly
    // without cutting anything off, which keeps the overlay fractions aligned with the picture.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(imageAspect)
            .clip(RoundedCornerShape(16.dp))
            .clipToBounds()
            .background(DalbeniaSummit.surface)
            .clickable(onClick = onExpand),
        contentAlignment = Alignment.TopStart,
    ) {
        Image(
            painter = painter,
            contentDescription = "Plano del recinto",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // Zones are drawn only once loading ends, so they never appear over the shimmer or over a
        // box whose aspect is still the 16:9 fallback.
        if (!isLoading && venue.zones.isNotEmpty()) {
            ZoneOverlay(zones = venue.zones, modifier = Modifier.fillMaxSize())
        }
        // The shimmer is a fixed 220x140 dp block at the top-start corner, not sized to the box.
        if (isLoading) {
            ProvideShimmer { FloorPlanShimmer(width = 220.dp, height = 140.dp) }
        } else {
            // This icon is decorative only: the whole box carries the click, so tapping anywhere
            // on the plan expands it.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(10.dp)
                    .size(34.dp)
                    .clip(CircleShape)
                    .background(DalbeniaSummit.surface.copy(alpha = 0.92f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = TablerIcons.Maximize,
                    contentDescription = "Ampliar plano",
                    modifier = Modifier.size(18.dp),
                    tint = DalbeniaSummit.textPrimary,
                )
            }
            Row(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(10.dp)
                    .clip(RoundedCornerShape(20.dp))
                    .background(DalbeniaSummit.surface.copy(alpha = 0.92f))
                    .padding(horizontal = 10.dp, vertical = 5.dp),
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = TablerIcons.ZoomIn,
                    contentDescription = null,
                    modifier = Modifier.size(13.dp),
                    tint = DalbeniaSummit.textSecondary,
                )
                Text(
                    text = "Toca para ampliar",
                    color = DalbeniaSummit.textSecondary,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
    }
}

/**
 * Plano del recinto a pantalla completa con pan + zoom y botones de
 * girar, alejar, acercar y cerrar.
 */
@Composable
private fun FloorPlanFullScreen(
    venue: EventVenue,
    onDismiss: () -> Unit,
) {
    // Turning off the platform default width lets the dialog content fill the whole screen width
    // instead of a narrower dialog width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // Coroutines launched from gestures and buttons use this scope, so running animations are
        // cancelled when the dialog leaves composition.
        val scope = rememberCoroutineScope()
        val painter = rememberAsyncImagePainter(model = venue.mapImageUrl)
        val painterState by painter.state.collectAsState()
        val isLoading = painterState is AsyncImagePainter.State.Loading ||
            painterState is AsyncImagePainter.State.Empty

        // Estado de la transformación: zoom (scale), pan (offset) y rotación.
        val scale = remember { Animatable(1f) }
        // Offset is not a plain float, so the Animatable needs Offset.VectorConverter to animate
        // both axes.
        val offset = remember { Animatable(Offset.Zero, Offset.VectorConverter) }
        val rotation = remember { Animatable(0f) }
        // Counts quarter turns from 0 to 3. It changes as soon as the button is pressed, while
        // rotation still animates, so clampOffset sees the target orientation right away.
        val rotationStep = remember { mutableIntStateOf(0) }

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xF2101014)),
            contentAlignment = Alignment.TopStart,
        ) {
            BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
                val density = LocalDensity.current
                // The container size is converted to pixels because the gesture offsets and
                // graphicsLayer translations are in pixels.
                val containerWidthPx = with(density) { maxWidth.toPx() }
                val containerHeightPx = with(density) { maxHeight.toPx() }
                val intrinsicSizeF = painter.intrinsicSize
                // Uses the same 16:9 fallback as the preview until the painter reports a real
                // size.
                val imageAspectF = if (
                    intrinsicSizeF != androidx.compose.ui.geometry.Size.Unspecified &&
                    intrinsicSizeF.height > 0
                ) {
                    intrinsicSizeF.width / intrinsicSizeF.height
                } else {
                    16f / 9f
                }
                // Tamaño del plano ajustado al contenedor respetando su aspecto,
                // el mismo cálculo que ContentScale.Fit.
                val fitWidth = containerHeightPx * imageAspectF
                // Tries full height first. In a 1080x2000 px container with aspect 1.778, fitWidth
                // is 3556 > 1080, so the plan becomes 1080 wide and 1080 / 1.778 = 607.5 high. In
                // a 2000x1080 container, fitWidth is 1920 <= 2000, so it becomes 1920x1080.
                val fitHeight = if (fitWidth <= containerWidthPx) {
                    containerHeightPx
                } else {
                    containerWidthPx / imageAspectF
                }
                val fittedWidthPx = if (fitWidth <= containerWidthPx) fitWidth else containerWidthPx
                val fittedHeightPx = fitHeight

                // The pointerInput keys restart the detectors when the fitted or container size
                // changes, for example on rotation of the device or once the image size arrives;
                // otherwise the lambdas would clamp with stale sizes.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .pointerInput(fittedWidthPx, fittedHeightPx, containerWidthPx, containerHeightPx) {
                            // Pellizco para zoom y arrastre para pan, dentro de los límites del plano.
                            detectTransformGestures { _, pan, zoom, _ ->
                                val nextScale = (scale.value * zoom).coerceIn(MIN_SCALE, MAX_SCALE)
                                // Pan is added to the current offset and clamped against the new
                                // scale, so zooming out by pinch also pulls the plan back inside
                                // its limits. The gesture centroid and the rotation delta are
                                // ignored, so zoom always happens around the plan's center.
                                val nextOffset = clampOffset(
                                    rotationStep = rotationStep,
                                    fittedWidthPx = fittedWidthPx,
                                    fittedHeightPx = fittedHeightPx,
                                    containerWidthPx = containerWidthPx,
                                    containerHeightPx = containerHeightPx,
                                    offset = offset.value + pan,
                                    scale = nextScale,
                                )
                                // snapTo suspends, so each gesture event launches a coroutine that
                                // applies scale and then offset without animating.
                                scope.launch {
                                    scale.snapTo(nextScale)
                                    offset.snapTo(nextOffset)
                                }
                            }
                        }
                        .pointerInput(fittedWidthPx, fittedHeightPx, containerWidthPx, containerHeightPx) {
                            // Doble toque: alterna entre el zoom inicial y DOUBLE_TAP_SCALE.
                            detectTapGestures(
                                onDoubleTap = {
                                    val target = if (scale.value > MIN_SCALE) MIN_SCALE else DOUBLE_TAP_SCALE
                                    val clamped = clampOffset(
                                        rotationStep = rotationStep,
                                        fittedWidthPx = fittedWidthPx,
                                        fittedHeightPx = fittedHeightPx,
                                        containerWidthPx = containerWidthPx,
                                        containerHeightPx = containerHeightPx,
                                        offset = offset.value,
                                        scale = target,
                                    )
                                    scope.launch { scale.animateTo(target) }
                                    scope.launch { offset.animateTo(clamped) }
                                },
                            )
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    // The inner box is exactly the fitted size and is centered by the parent, so
                    // at scale 1 and zero offset the plan sits centered with no overflow.
                    Box(
                        modifier = Modifier
                            .size(
                                width = with(density) { fittedWidthPx.toDp() },
                                height = with(density) { fittedHeightPx.toDp() },
                            )
                            .graphicsLayer {
                                // Scale and rotation use the layer's default center origin, which
                                // is why clampOffset can treat the overflow as equal on both
                                // sides.
                                this.scaleX = scale.value
                                this.scaleY = scale.value
                                this.translationX = offset.value.x
                                this.translationY = offset.value.y
                                this.rotationZ = rotation.value
                            },
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // With a blank URL no image is drawn, and only the zones appear inside the
                        // fitted box.
                        if (venue.mapImageUrl.isNotBlank()) {
                            Image(
                                painter = painter,
                                contentDescription = "Plano del recinto",
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Fit,
                            )
                        }
                        // The overlay lives inside the transformed box, so zones zoom, pan and
                        // rotate together with the image.
                        if (venue.zones.isNotEmpty()) {
                            ZoneOverlay(zones = venue.zones, modifier = Modifier.fillMaxSize())
                        }
                    }
                }

                // Mientras carga la imagen, el shimmer se superpone encima del contenedor.
                if (isLoading) {
                    // Emitted after the gesture box, the shimmer draws above the plan at the
                    // top-start corner until the painter leaves Empty or Loading.
                    ProvideShimmer { FloorPlanShimmer(width = 280.dp, height = 180.dp) }
                }

                // Every rotation also resets zoom and pan, so an offset that was valid for the old
                // orientation is never carried over to bounds that no longer fit it. The rotation,
                // scale and offset animations run in parallel coroutines.
                val onRotate: () -> Unit = remember(scope, rotation, scale, offset) {
                    {
                        // Gira 90° y vuelve al zoom y a la posición iniciales.
                        rotationStep.intValue = (rotationStep.intValue + 1) % 4
                        scope.launch {
                            // From 270° the next step is 0°: first jump to the equivalent
                            // -90° so the animation keeps turning clockwise.
                            if (rotationStep.intValue == 0) rotation.snapTo(rotation.value - 360f)
                            rotation.animateTo(
                                targetValue = rotationStep.intValue * 90f,
                                animationSpec = tween(durationMillis = 280),
                            )
                        }
                        scope.launch {
                            scale.animateTo(
                                targetValue = MIN_SCALE,
                                animationSpec = tween(durationMillis = 200),
                            )
                        }
                        scope.launch { offset.animateTo(Offset.Zero, tween(200)) }
                    }
                }
                // The remember keys include the sizes, so the callback is rebuilt and clamps with
                // current dimensions after a layout change.
                val onZoomOut: () -> Unit = remember(scale, scope, offset, fittedHeightPx, fittedWidthPx, containerWidthPx, containerHeightPx) {
                    {
                        // Divides by 1.6 with a floor of 1: 2.5 becomes 1.5625, then 1.5625 / 1.6
                        // = 0.977 is raised to 1.
                        val next = (scale.value / 1.6f).coerceAtLeast(1f)
                        scope.launch {
                            scale.animateTo(
                                targetValue = next,
                                animationSpec = tween(durationMillis = 180),
                            )
                        }
                        // Al alejar se recorta el offset al nuevo scale para no dejar
                        // margen de pan que ya no existe.
                        scope.launch {
                            // The offset target is computed for the final scale, not the animating
                            // one, so offset and scale both end inside the new bounds after 180
                            // ms.
                            val clamped = clampOffset(
                                rotationStep = rotationStep,
                                fittedWidthPx = fittedWidthPx,
                                fittedHeightPx = fittedHeightPx,
                                containerWidthPx = containerWidthPx,
                                containerHeightPx = containerHeightPx,
                                offset = offset.value,
                                scale = next,
                            )
                            offset.animateTo(
                                targetValue = clamped,
                                animationSpec = tween(durationMillis = 180),
                            )
                        }
                    }
                }
                // No offset clamp is needed here: a larger scale only widens the allowed pan
                // range, so the current offset stays valid. Steps go 1, 1.6, 2.56, 4.096, then cap
                // at 5.
                val onZoomIn: () -> Unit = remember(scale, scope) {
                    {
                        val next = (scale.value * 1.6f).coerceAtMost(MAX_SCALE)
                        scope.launch {
                            scale.animateTo(
                                targetValue = next,
                                animationSpec = tween(durationMillis = 180),
                            )
                        }
                    }
                }
                // Fila de controles arriba a la derecha (incluye el cerrar).
                Row(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(14.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // These buttons change the same Animatables as the gestures, so button and
                    // gesture changes combine freely.
                    CircleControl(
                        icon = TablerIcons.RotateClockwise,
                        desc = "Girar plano",
                        onClick = onRotate,
                    )
                    CircleControl(
                        icon = TablerIcons.ZoomOut,
                        desc = "Alejar",
                        onClick = onZoomOut,
                    )
                    CircleControl(
                        icon = TablerIcons.ZoomIn,
                        desc = "Acercar",
                        onClick = onZoomIn,
                    )
                    // Closing calls the same onDismiss that the Dialog receives for back presses
                    // and outside taps.
                    CircleControl(
                        icon = TablerIcons.X,
                        desc = "Cerrar",
                        onClick = onDismiss,
                    )
                }
            }
        }
    }
}

/**
 * Devuelve el `offset` recortado al rectángulo máximo de pan permitido para
 * el `scale` dado. En cada eje donde el plano (rotado o no) ocupa menos que
 * el contenedor a esa escala, el desplazamiento queda en 0.
 */
internal fun clampOffset(
    rotationStep: MutableIntState,
    fittedWidthPx: Float,
    fittedHeightPx: Float,
    containerWidthPx: Float,
    containerHeightPx: Float,
    offset: Offset,
    scale: Float,
): Offset {
    // Odd steps (90° and 270°) swap width and height, because the rotated plan covers the screen
    // the other way round.
    val rotated = rotationStep.intValue % 2 != 0
    val visualWidth = (if (rotated) fittedHeightPx else fittedWidthPx) * scale
    val visualHeight = (if (rotated) fittedWidthPx else fittedHeightPx) * scale
    // Scaling is centered, so the overflow splits equally on both sides and the pan limit is half
    // of it. For a fitted 1080x607.5 plan in a 1080x2000 container at scale 2.5, maxX = (2700 -
    // 1080) / 2 = 810 and maxY = 0, since 1518.75 < 2000.
    val maxX = kotlin.math.max(0f, (visualWidth - containerWidthPx) / 2f)
    val maxY = kotlin.math.max(0f, (visualHeight - containerHeightPx) / 2f)
    // When a limit is 0 the range is just 0, so the axis snaps to center; in the example above, an
    // offset of (1000, 50) becomes (810, 0).
    return Offset(
        x = offset.x.coerceIn(-maxX, maxX),
        y = offset.y.coerceIn(-maxY, maxY),
    )
}

/** Botón circular minimalista para los controles del plano a pantalla completa. */
@Composable
private fun CircleControl(
    icon: ImageVector,
    desc: String,
    onClick: () -> Unit,
) {
    // A 40 dp tappable circle; desc becomes the icon's content description, so each control is
    // announced by its label.
    Box(
        modifier = Modifier
            .size(40.dp)
            .clip(CircleShape)
            .background(Color.White.copy(alpha = 0.16f))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = desc,
            modifier = Modifier.size(20.dp),
            tint = Color.White,
        )
    }
}

/**
 * Draws each zone as a translucent fill with a 1.5 dp outline in the same color, in list order, so
 * later zones paint over earlier ones where they overlap.
 */
@Composable
private fun ZoneOverlay(
    zones: List<EventZone>,
    modifier: Modifier = Modifier,
) {
    Canvas(modifier = modifier) {
        zones.forEach { zone ->
            val color = parseHexColor(zone.colorHex) ?: return@forEach
            val left = zone.x * size.width
            val top = zone.y * size.height
            val zoneWidth = zone.w * size.width
            val zoneHeight = zone.h * size.height
            // Zero or negative sizes are skipped, so degenerate zones draw nothing.
            if (zoneWidth <= 0f || zoneHeight <= 0f) return@forEach
            // borderRadius is scaled by half of the shorter side: a 200x100 px zone with
            // borderRadius 0.5 gets 0.5 * 100 / 2 = 25 px, and borderRadius 1 gives a fully
            // rounded pill.
            val radius = (zone.borderRadius * kotlin.math.min(zoneWidth, zoneHeight)) / 2f
            drawRoundRect(
                color = color.copy(alpha = 0.22f),
                topLeft = Offset(left, top),
                size = androidx.compose.ui.geometry.Size(zoneWidth, zoneHeight),
                cornerRadius = CornerRadius(radius),
            )
            // The stroke is drawn after the fill so the outline sits on top; its width is
            // converted from dp, so it keeps the same thickness on any screen density before layer
            // scaling.
            drawRoundRect(
                color = color,
                topLeft = Offset(left, top),
                size = androidx.compose.ui.geometry.Size(zoneWidth, zoneHeight),
                cornerRadius = CornerRadius(radius),
                style = Stroke(width = 1.5.dp.toPx()),
            )
        }
    }
}

/**
 * Lists zones in the given order with no de-duplication. Unlike the overlay, an unparseable color
 * falls back to the primary color, so such a zone still appears here even though it is not drawn
 * on the plan.
 */
@Composable
private fun ZoneLegendCard(zones: List<EventZone>) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(DalbeniaSummit.surface)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(11.dp),
    ) {
        Text(
            text = "Leyenda",
            color = DalbeniaSummit.textPrimary,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
        zones.forEach { zone ->
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                val dot = parseHexColor(zone.colorHex) ?: DalbeniaSummit.primary
                Box(
                    modifier = Modifier
                        .size(14.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(dot.copy(alpha = 0.9f)),
                )
                // The label has no line limit, so long zone names wrap onto more lines instead of
                // being cut off.
                Text(
                    text = zone.label,
                    color = DalbeniaSummit.textPrimary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
    }
}

/**
 * A scale of 1 means the plan exactly fits the container. Pinch and double tap stay within 1 to 5,
 * while the zoom buttons use their own 1.6 step and a literal 1 floor.
 */
private const val MIN_SCALE = 1f
private const val MAX_SCALE = 5f
/**
 * Double tap goes to this scale from 1, and from any larger scale it returns to MIN_SCALE.
 */
private const val DOUBLE_TAP_SCALE = 2.5f
