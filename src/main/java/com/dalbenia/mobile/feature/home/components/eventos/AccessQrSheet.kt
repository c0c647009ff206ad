/*
 * Renders an event access pass as a ticket-styled modal bottom sheet: a gradient header with a
 * looping shine, then a white body holding a reward pill, the QR code, the holder's name and tag,
 * attendance rows and a footer. AccessQrSheet owns the layout and the sheet's state. QrPass
 * chooses between a spinner, the QR code and an empty message. AttendanceHistory lists the
 * access's attendances, and FooterText formats label/value pairs. The header's measured height is
 * kept in state so that a canvas drawn after the ticket can cut notches at the seam between header
 * and body. When justCheckedIn turns true, confetti plays for a fixed time and onConfettiConsumed
 * then lets the caller clear the flag.
 */
package com.dalbenia.mobile.feature.home.components.eventos

import solmelia.core.designsystem.generated.resources.Res
import solmelia.core.designsystem.generated.resources.dalbenia_logo
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalbenia.mobile.designsystem.DalbeniaBrand
import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.components.reward.AeCoinDisc
import com.dalbenia.mobile.designsystem.components.reward.Confetti
import com.dalbenia.mobile.domain.model.Attendance
import com.dalbenia.mobile.domain.model.EventAccess
import compose.icons.TablerIcons
import compose.icons.tablericons.Check
import compose.icons.tablericons.X
import io.github.alexzhirkevich.qrose.options.QrBrush
import io.github.alexzhirkevich.qrose.options.QrColors
import io.github.alexzhirkevich.qrose.options.QrErrorCorrectionLevel
import io.github.alexzhirkevich.qrose.options.QrShapes
import io.github.alexzhirkevich.qrose.options.solid
import io.github.alexzhirkevich.qrose.rememberQrCodePainter
import kotlin.math.abs
import kotlinx.coroutines.delay
import org.jetbrains.compose.resources.painterResource

private val TicketBg = Color(0xFFEBE9F7)
/**
 * Three stops for the header background; Brush.linearGradient with no offsets runs them diagonally
 * from the top-left corner to the bottom-right.
 */
private val PassGradient = listOf(Color(0xFF8C6BFF), Color(0xFF6246E8), Color(0xFF382A8C))
private val RolePillGradient = listOf(Color(0xFF6246E8), Color(0xFF3A2A8C))
private val QrDark = DalbeniaBrand.IndigoCore
private val QrEye = Color(0xFF5A3FE0)
/**
 * HeaderShape rounds only the top corners and BodyShape only the bottom ones, so the header and
 * the body stacked in one Column read as a single rounded ticket.
 */
private val HeaderShape = RoundedCornerShape(topStart = 26.dp, topEnd = 26.dp)
private val BodyShape = RoundedCornerShape(bottomStart = 26.dp, bottomEnd = 26.dp)
private val CoinWarmSoft = Color(0xFFFDEBCF)
private val CoinWarmInk = Color(0xFF9A5B0C)
/**
 * Shadow tint for the QR card, taken from the middle stop of the header gradient.
 */
private val QrShadow = PassGradient[1]
private val AttendGreen = Color(0xFF16A34A)
private val AttendGreenSoft = Color(0xFFEAFBF1)
private val AttendGreenBorder = Color(0xFFBBEBCB)

/**
 * Sheet content composable; access may be null, which leaves the tag and attendance empty and
 * shows the no-pass message in QrPass unless loading is true.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AccessQrSheet(
    eventTitle: String,
    userName: String,
    access: EventAccess?,
    loading: Boolean,
    justCheckedIn: Boolean,
    onConfettiConsumed: () -> Unit,
    onDismiss: () -> Unit,
) {
    // With skipPartiallyExpanded set, the sheet has no half-open state and opens straight to full
    // height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Confetti runs briefly when the sheet opens right after a check-in.
    var confettiRunning by remember { mutableStateOf(false) }
    // Keyed on justCheckedIn, so the effect restarts whenever the flag changes. Only a true value
    // starts the 2600 ms run. If the sheet leaves composition before the delay ends, the coroutine
    // is cancelled and neither the reset nor onConfettiConsumed runs.
    LaunchedEffect(justCheckedIn) {
        if (justCheckedIn) {
            confettiRunning = true
            delay(2600)
            confettiRunning = false
            onConfettiConsumed()
        }
    }

    // dragHandle is an empty lambda, so no handle is drawn; the sheet closes through
    // onDismissRequest or the X button, and both call onDismiss.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = TicketBg,
        dragHandle = {},
    ) {
        // tag falls back to role only when tag is null, not when it is blank. For example, tag " "
        // with role "staff" trims to "", so the pill and the ACCESO footer are hidden.
        val tag = (access?.tag ?: access?.role).orEmpty().trim()

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(start = 16.dp, end = 16.dp, bottom = 20.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // Header height in pixels as reported by onSizeChanged. It stays 0 until the first
            // layout, and the notch canvas waits for a positive value.
            var headerHeight by remember { mutableIntStateOf(0) }

            Column(modifier = Modifier.fillMaxWidth()) {
                // ── Gradient header ──
                val shineTransition = rememberInfiniteTransition(label = "hdr-shine")
                // Each cycle lasts 3300 ms. For the first 500 ms the value holds at 0, with the
                // beam off-screen to the left, and over the next 2800 ms it moves linearly to 1.
                // Restart then jumps back to 0 rather than reversing.
                val shineX by shineTransition.animateFloat(
                    initialValue = 0f,
                    targetValue = 1f,
                    animationSpec = infiniteRepeatable(
                        animation = tween(durationMillis = 2800, delayMillis = 500, easing = LinearEasing),
                        repeatMode = RepeatMode.Restart,
                    ),
                    label = "shineX",
                )
                // onSizeChanged comes before clip and background, so it reports the full header
                // box, which is exactly where the body starts.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .onSizeChanged { headerHeight = it.height }
                        .clip(HeaderShape)
                        .background(Brush.linearGradient(PassGradient)),
                ) {
                    // Periodic diagonal shine sweep over the header (above the gradient, below the content).
                    Box(
                        modifier = Modifier
                            .matchParentSize()
                            .drawWithCache {
                                // The beam is 45% of the header's width. sweep runs from
                                // -beamWidth when shineX is 0 to size.width when shineX is 1. For
                                // a 400 px header, the beam's leading edge goes from -180 to 400,
                                // so the beam enters fully from the left and leaves fully past the
                                // right edge.
                                val beamWidth = size.width * 0.45f
                                val sweep = -beamWidth + shineX * (size.width + beamWidth)
                                // shineX is read inside the cache block, so the cache is
                                // invalidated and the brush rebuilt each time the animated value
                                // changes.
                                val shineBrush = Brush.linearGradient(
                                    colors = listOf(
                                        Color.Transparent,
                                        Color.White.copy(alpha = 0.16f),
                                        Color.Transparent,
                                    ),
                                    start = Offset(sweep, 0f),
                                    end = Offset(sweep + beamWidth, size.height),
                                )
                                // onDrawBehind paints the beam on this overlay Box, which sits
                                // after the gradient background and before the header text in the
                                // parent Box.
                                onDrawBehind { drawRect(brush = shineBrush) }
                            },
                    )
                    // Header content (logo, close button, captions) is drawn above the shine
                    // because it is the later child of the same Box.
                    Column(modifier = Modifier.fillMaxWidth().padding(20.dp)) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Image(
                                painter = painterResource(Res.drawable.dalbenia_logo),
                                contentDescription = "DALBENIA",
                                modifier = Modifier.height(15.dp),
                                colorFilter = ColorFilter.tint(Color.White),
                            )
                            // Circular close button that calls onDismiss directly, the same
                            // callback the sheet uses for onDismissRequest.
                            Box(
                                modifier = Modifier
                                    .size(34.dp)
                                    .clip(CircleShape)
                                    .background(Color.White.copy(alpha = 0.18f))
                                    .border(1.dp, Color.White.copy(alpha = 0.3f), CircleShape)
                                    .clickable(onClick = onDismiss),
                                contentAlignment = Alignment.Center,
                            ) {
                                Icon(
                                    imageVector = TablerIcons.X,
                                    contentDescription = "Cerrar",
                                    modifier = Modifier.size(17.dp),
                                    tint = Color.White,
                                )
                            }
                        }
                        Spacer(Modifier.height(16.dp))
                        Text(
                            text = "TU PASE DE ACCESO",
                            color = Color.White.copy(alpha = 0.72f),
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 2.sp,
                        )
                        Spacer(Modifier.height(5.dp))
                        // A blank title falls back to "Evento". The title is held to one
                        // ellipsized line so the header height stays stable for the notch
                        // position.
                        Text(
                            text = eventTitle.ifBlank { "Evento" },
                            color = Color.White,
                            fontSize = 24.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }

                // ── Ticket body ──
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(BodyShape)
                        .background(Color.White)
                        .padding(20.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Spacer(Modifier.height(4.dp))

                    // Reward pill: scanning the pass at the entrance earns AECoins.
                    Row(
                        modifier = Modifier
                            .clip(CircleShape)
                            .background(CoinWarmSoft)
                            .padding(start = 8.dp, top = 6.dp, end = 15.dp, bottom = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // AeCoinDisc is sized here only; its drawing lives in the design system.
                        AeCoinDisc(size = 22.dp)
                        Text(
                            buildAnnotatedString {
                                append("Escanéalo al entrar y gana ")
                                withStyle(SpanStyle(color = CoinWarmInk, fontWeight = FontWeight.Bold)) {
                                    append("+50 AECoins")
                                }
                            },
                            color = CoinWarmInk.copy(alpha = 0.88f),
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Medium,
                        )
                    }

                    // QrPass takes both the access and the loading flag, so the body keeps its
                    // layout while the pass is being fetched.
                    Spacer(Modifier.height(20.dp))
                    QrPass(access, loading)
                    Spacer(Modifier.height(20.dp))

                    // The spacer sits inside the branch, so a blank name leaves no gap above the
                    // tag pill.
                    if (userName.isNotBlank()) {
                        Text(
                            text = userName,
                            color = DalbeniaSummit.textPrimary,
                            fontSize = 21.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        Spacer(Modifier.height(10.dp))
                    }
                    // The tag is shown uppercased in a gradient pill, and the same trimmed value
                    // reappears in the footer.
                    if (tag.isNotBlank()) {
                        Text(
                            text = tag.uppercase(),
                            modifier = Modifier
                                .clip(CircleShape)
                                .background(Brush.horizontalGradient(RolePillGradient))
                                .padding(horizontal = 18.dp, vertical = 7.dp),
                            color = Color.White,
                            fontSize = 12.5.sp,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 1.5.sp,
                        )
                    }

                    // Attendance history, one row per recorded day.
                    val attendances = access?.attendances.orEmpty()
                    // The spacer is also conditional, so an empty or null attendance list adds no
                    // extra space.
                    if (attendances.isNotEmpty()) {
                        Spacer(Modifier.height(18.dp))
                        AttendanceHistory(attendances)
                    }

                    Spacer(Modifier.height(18.dp))
                    // Dashed divider. The stroke width equals the canvas height of 1 dp, and the
                    // dash pattern is 10 px on and 9 px off, starting at phase 0.
                    Canvas(
                        modifier = Modifier.fillMaxWidth().height(1.dp),
                        onDraw = {
                            drawLine(
                                color = Color(0xFFDDDAEC),
                                start = Offset(0f, 0f),
                                end = Offset(size.width, 0f),
                                strokeWidth = size.height,
                                pathEffect = PathEffect.dashPathEffect(floatArrayOf(10f, 9f), 0f),
                            )
                        },
                    )
                    Spacer(Modifier.height(12.dp))

                    // Short pass code derived from the pass string's hashCode. abs drops the sign
                    // and takeLast keeps up to four digits: a hash of -123456789 gives "6789", and
                    // a hash of 42 gives "42". "0000" is shown only when access is null.
                    val passShort = access?.pass
                        ?.let { (abs(it.hashCode()).toString()).takeLast(4) }
                        ?: "0000"
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The pass code is always shown, and the access label is added only for a
                        // non-blank tag; SpaceBetween pushes the two to opposite edges.
                        FooterText("PASE · ", "#AS-$passShort")
                        if (tag.isNotBlank()) {
                            FooterText("ACCESO · ", tag.uppercase())
                        }
                    }
                }
            }

            // Confetti over the whole ticket while it is running.
            if (confettiRunning) {
                // Confetti is a later child of the outer Box, so it draws over the ticket.
                // matchParentSize makes it cover the ticket without affecting the Box's measured
                // size.
                Confetti(
                    running = true,
                    modifier = Modifier.matchParentSize(),
                )
            }

            // Notches on both sides at the header/body junction.
            if (headerHeight > 0) {
                // Drawn last, so the notches sit over the ticket and the confetti. Each is a
                // circle of the sheet's background colour with a 12 dp radius, centred on the left
                // and right edges at the header's bottom, which makes half-circle bites at the
                // seam.
                Canvas(modifier = Modifier.matchParentSize()) {
                    val notch = 12.dp.toPx()
                    val y = headerHeight.toFloat()
                    drawCircle(TicketBg, notch, Offset(0f, y))
                    drawCircle(TicketBg, notch, Offset(size.width, y))
                }
            }
        }
    }
}

/**
 * Square QR card. Loading takes priority over any data, and a QR is drawn only for an allowed
 * access with a non-blank pass. Null access, access that is not allowed, and a blank pass all fall
 * through to the message.
 */
@Composable
private fun QrPass(access: EventAccess?, loading: Boolean) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(
                elevation = 6.dp,
                shape = RoundedCornerShape(24.dp),
                clip = false,
                ambientColor = QrShadow.copy(alpha = 0.08f),
                spotColor = QrShadow.copy(alpha = 0.14f),
            )
            .clip(RoundedCornerShape(24.dp))
            .background(Color.White)
            .border(1.dp, DalbeniaSummit.border, RoundedCornerShape(24.dp))
            .padding(18.dp),
        contentAlignment = Alignment.Center,
    ) {
        when {
            loading -> {
                Box(
                    modifier = Modifier.fillMaxWidth().aspectRatio(1f),
                    contentAlignment = Alignment.Center,
                ) { CircularProgressIndicator(color = DalbeniaSummit.primaryStrong) }
            }
            // The QR branch and the loading branch both use aspectRatio(1f), so the card keeps the
            // same square size when loading ends and the code appears.
            access != null && access.allowed && access.pass.isNotBlank() -> {
                Box(
                    modifier = Modifier.fillMaxWidth().aspectRatio(1f),
                    contentAlignment = Alignment.Center,
                ) {
                    // The pass string itself is encoded, black on white at Medium error
                    // correction. The 8 dp padding keeps the modules clear of the corner brackets
                    // drawn over the full box.
                    Image(
                        painter = rememberQrCodePainter(
                            data = access.pass,
                            shapes = QrShapes(),
                            colors = QrColors(QrBrush.solid(Color.Black)),
                            errorCorrectionLevel = QrErrorCorrectionLevel.Medium,
                        ),
                        contentDescription = "QR de acceso",
                        modifier = Modifier.fillMaxSize().padding(8.dp),
                    )
                    // Corner brackets over the code.
                    Canvas(modifier = Modifier.fillMaxSize()) {
                        // Brackets are 24 dp arms with 3.5 dp strokes, inset 1 dp so that the
                        // round caps are not cut by the box edge. r and b mirror the inset on the
                        // right and bottom sides.
                        val arm = 24.dp.toPx()
                        val sw = 3.5.dp.toPx()
                        val inset = 1.dp.toPx()
                        val w = size.width
                        val h = size.height
                        val r = w - inset
                        val b = h - inset
                        // top-left
                        drawLine(QrEye, Offset(inset, inset), Offset(inset + arm, inset), sw, cap = StrokeCap.Round)
                        drawLine(QrEye, Offset(inset, inset), Offset(inset, inset + arm), sw, cap = StrokeCap.Round)
                        // top-right
                        drawLine(QrEye, Offset(r, inset), Offset(r - arm, inset), sw, cap = StrokeCap.Round)
                        drawLine(QrEye, Offset(r, inset), Offset(r, inset + arm), sw, cap = StrokeCap.Round)
                        // bottom-left
                        drawLine(QrEye, Offset(inset, b), Offset(inset + arm, b), sw, cap = StrokeCap.Round)
                        drawLine(QrEye, Offset(inset, b), Offset(inset, b - arm), sw, cap = StrokeCap.Round)
                        // bottom-right
                        drawLine(QrEye, Offset(r, b), Offset(r - arm, b), sw, cap = StrokeCap.Round)
                        drawLine(QrEye, Offset(r, b), Offset(r, b - arm), sw, cap = StrokeCap.Round)
                    }
                }
            }
            else -> Text(
                text = "Aún no tienes un pase activo para este evento.",
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 40.dp),
                color = DalbeniaSummit.textSecondary,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Footer pair rendered as a faint medium-weight label followed by a bolder value on the same
 * baseline row.
 */
@Composable
private fun FooterText(label: String, value: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = label,
            color = DalbeniaSummit.textFaint,
            fontSize = 11.5.sp,
            fontWeight = FontWeight.Medium,
        )
        Text(
            text = value,
            color = DalbeniaSummit.textSecondary,
            fontSize = 11.5.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Vertical list under a "TU ASISTENCIA" caption, 8 dp between rows, one green row per Attendance
 * in the order given.
 */
@Composable
private fun AttendanceHistory(attendances: List<Attendance>) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = "TU ASISTENCIA",
            modifier = Modifier.fillMaxWidth(),
            color = DalbeniaSummit.textFaint,
            fontSize = 10.5.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.5.sp,
        )
        // No key is given, so rows are tracked by position; the list is shown exactly as passed,
        // without sorting or deduplication.
        attendances.forEach { entry ->
            // Every listed day is shown as attended.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(AttendGreenSoft)
                    .border(1.dp, AttendGreenBorder, RoundedCornerShape(14.dp))
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(26.dp)
                        .clip(CircleShape)
                        .background(AttendGreen),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = TablerIcons.Check,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = Color.White,
                    )
                }
                Text(
                    text = "Asistió",
                    color = AttendGreen,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
                // A weighted spacer pushes the day label to the row's right edge whatever the
                // length of "Asistió".
                Spacer(Modifier.weight(1f))
                // dayLabel is preferred, and the raw day value is shown when the label is blank.
                Text(
                    text = entry.dayLabel.ifBlank { entry.day },
                    color = DalbeniaSummit.textSecondary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}
