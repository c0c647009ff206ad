package com.dalbenia.mobile.feature.home.assistant

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.text.selection.DisableSelection
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.BlurEffect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.feature.home.components.rememberSheenPhase

import kotlin.math.PI
import kotlin.math.sin

// Karaoke-style text: the spoken prefix is painted with the brand gradient
// inside the glyphs, and while a span is active a sheen travels across it
// above a blurred, breathing glow copy of the same text.

/** Brand gradient for spoken glyphs — primary to secondary. */
private val SpokenStops = listOf(DalbeniaSummit.primary, DalbeniaSummit.secondary)

/**
 * Stops for the travelling sheen over the active span: the brand colours
 * around a bright highlight, mirrored so the band fades out at both ends.
 */
private val SheenStops = listOf(
    DalbeniaSummit.primary,
    DalbeniaSummit.secondary,
    Color(0xFFEAFBFF),
    DalbeniaSummit.secondary,
    DalbeniaSummit.primary,
)
/**
 * With default start and end, the gradient stretches across the whole text box.
 */
private val Spoken = Brush.linearGradient(SpokenStops)

// Colour of the active span in the blurred glow copy.
private val GlowColor = Color(0xFF5CE1FF)

/**
 * Draws [base] with karaoke highlighting.
 *
 * - [activeEnd] <= 0: plain text in [color].
 * - [animate] true and a non-empty active span: spoken prefix in the gradient,
 *   a travelling sheen over the active span and a breathing glow beneath it.
 * - Otherwise: the spoken prefix up to [activeStart] in the gradient.
 */
@Composable
fun KaraokeText(
    base: AnnotatedString,
    activeStart: Int,
    activeEnd: Int,
    animate: Boolean,
    modifier: Modifier = Modifier,
    color: Color = DalbeniaSummit.textPrimary,
) {
    val sized = modifier
    when {
        // Nothing flowing for this message: plain text.
        activeEnd <= 0 -> Text(
            text = base,
            modifier = sized,
            color = color,
            fontSize = 15.5.sp,
            lineHeight = 22.sp,
        )
        // Live span: spoken/active split with the travelling sheen.
        animate && activeStart < activeEnd -> ActiveLine(base, activeStart, activeEnd, color, sized)
        // Static spoken portion: a resting gradient on the spoken glyphs.
        else -> SpokenLine(base, activeStart, color, sized)
    }
}

@Composable
private fun SpokenLine(
    base: AnnotatedString,
    spokenEnd: Int,
    color: Color,
    modifier: Modifier,
) {
    // The spoken glyphs carry the gradient, clipped to their own ink.
    val layout = remember { mutableStateOf<TextLayoutResult?>(null) }
    // The path is keyed on the layout, so it follows reflows and text changes.
    val spokenPath = androidx.compose.runtime.remember(layout.value, spokenEnd) {
        layout.value?.let { l ->
            val end = spokenEnd.coerceIn(0, l.layoutInput.text.length)
            // An empty spoken prefix yields no path, and the draw step then leaves the text plain.
            if (end > 0) l.getPathForRange(0, end) else null
        }
    }
    Text(
        text = base,
        modifier = modifier
            .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
            .drawWithContent {
                // The glyphs must be drawn first, or SrcAtop has nothing to paint over.
                drawContent()
                val p = spokenPath ?: return@drawWithContent
                clipPath(p) {
                    // SrcAtop keeps the gradient only where glyph pixels already exist. The
                    // offscreen layer makes it blend against this text alone rather than against
                    // whatever lies behind it.
                    drawRect(Spoken, blendMode = BlendMode.SrcAtop)
                }
            },
        color = color,
        fontSize = 15.5.sp,
        lineHeight = 22.sp,
        onTextLayout = { layout.value = it },
    )
}

/** Geometry for the active sweep — glyph paths plus the active span's x-span. */
private data class Zones(
    val spoken: Path?,
    val active: Path?,
    val left: Float,
    val right: Float,
)

/** Paths of the spoken prefix and the active span, plus the active span's horizontal extent. */
private fun zonesOf(layout: TextLayoutResult, activeStart: Int, activeEnd: Int): Zones {
    /**
     * Indices are clamped to the laid-out text, so stale or out-of-range bounds cannot reach the
     * path and box queries.
     */
    val len = layout.layoutInput.text.length
    val s = activeStart.coerceIn(0, len)
    val e = activeEnd.coerceIn(0, len)
    /**
     * Left comes from the first active character's box and right from the last (e - 1). maxOf
     * keeps that index at or above s.
     */
    return Zones(
        spoken = if (s > 0) layout.getPathForRange(0, s) else null,
        active = if (e > s) layout.getPathForRange(s, e) else null,
        left = if (e > s) layout.getBoundingBox(s).left else 0f,
        right = if (e > s) layout.getBoundingBox(maxOf(s, e - 1)).right else 0f,
    )
}

/**
 * The active sweep. One TextLayoutResult drives everything: the spoken prefix
 * paints the gradient clipped to the spoken glyphs, and a sheen band travels
 * across the active span, clipped to its ink. Beneath it a blurred copy of the
 * text glows around the active span.
 */
@Composable
private fun ActiveLine(
    base: AnnotatedString,
    activeStart: Int,
    activeEnd: Int,
    color: Color,
    modifier: Modifier,
) {
    // Separate clocks for the sheen and for the glow's breathing.
    val phase = rememberSheenPhase(1300f)
    val glowPhase = rememberSheenPhase(1700f)
    val layout = androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf<TextLayoutResult?>(null) }
    // Zones are recomputed on each new layout or span change, not on every frame.
    val zones = androidx.compose.runtime.remember(layout.value, activeStart, activeEnd) {
        layout.value?.let { zonesOf(it, activeStart, activeEnd) }
    }
    // Glow copy: the same text, transparent except for the active span.
    val glowText = androidx.compose.runtime.remember(base, activeStart, activeEnd) {
        base.glowMask(activeStart, activeEnd)
    }
    // The glow copy sits underneath the sharp text; both anchored top-start.
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // The invisible glow copy is kept out of text selection.
        DisableSelection {
            Text(
                text = glowText,
                color = Color.Transparent,
                fontSize = 15.5.sp,
                lineHeight = 22.sp,
                modifier = Modifier.graphicsLayer {
                    // For glowPhase 0 and 1, g is 0, giving blur radius 14 and alpha 0.5. For
                    // glowPhase 0.5, g is 1, giving radius 28 and full alpha.
                    val g = sin(glowPhase.value * PI).toFloat()
                    val r = 14f + g * 14f
                    renderEffect = BlurEffect(r, r, TileMode.Decal)
                    alpha = 0.50f + 0.50f * g
                },
            )
        }
        // This copy is declared after the glow copy, so the Box draws it on top.
        Text(
            text = base,
            color = color,
            fontSize = 15.5.sp,
            lineHeight = 22.sp,
            onTextLayout = { layout.value = it },
            modifier = Modifier
                .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
                .drawWithContent {
                    drawContent()
                    // Until the first layout arrives there are no zones, so the text shows in its
                    // plain colour.
                    val z = zones ?: return@drawWithContent
                    // Spoken glyphs: resting gradient.
                    z.spoken?.let { zone ->
                        clipPath(zone) { drawRect(Spoken, blendMode = BlendMode.SrcAtop) }
                    }
                    // Active glyphs: a gradient band that travels left to
                    // right across the span, mirrored beyond its ends.
                    z.active?.let { span ->
                        val width = (z.right - z.left).coerceAtLeast(1f)
                        // For phase 0 the band spans left-width..left, for 0.5 it covers
                        // left..right, and for 1 it spans right..right+width. The band moves two
                        // widths in total, so it enters and leaves the span fully.
                        val bandStart = z.left + phase.value * width * 2f - width
                        clipPath(span) {
                            drawRect(
                                brush = Brush.linearGradient(
                                    SheenStops,
                                    start = Offset(bandStart, 0f),
                                    end = Offset(bandStart + width, 0f),
                                    tileMode = TileMode.Mirror,
                                ),
                                blendMode = BlendMode.SrcAtop,
                            )
                        }
                    }
                },
        )
    }
}

/** Copy of the text that is transparent everywhere except the active span, which is in [GlowColor]. */
private fun AnnotatedString.glowMask(activeStart: Int, activeEnd: Int): AnnotatedString {
    val length = text.length
    val s = activeStart.coerceIn(0, length)
    val e = activeEnd.coerceIn(0, length)
    val builder = AnnotatedString.Builder()
    builder.append(this)
    builder.addStyle(SpanStyle(color = Color.Transparent), 0, length)
    // This style is added after the transparent one, so it wins inside the span. The text is
    // unchanged, so the glow glyphs line up with the sharp copy.
    if (e > s) builder.addStyle(SpanStyle(color = GlowColor), s, e)
    return builder.toAnnotatedString()
}
