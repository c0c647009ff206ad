package com.dalbenia.mobile.feature.home.assistant

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap

import com.dalbenia.mobile.designsystem.DalbeniaSummit

import kotlinx.coroutines.delay

private const val BAR_COUNT = 52
private const val SAMPLE_MS = 33L

/**
 * A scrolling bar visualizer charting live voice input. A fresh level is recorded each ~33 ms and
 * written into a ring buffer that is drawn oldest→newest, so the bars flow right-to-left while you
 * speak. Rising bars follow the voice quickly; falling bars ease out longer so a quiet phrase
 * doesn't snap back to the floor.
 *
 * It reads only a live amplitude 0–1 — no frequency data.
 */
@Composable
fun VoiceWaveform(
    amplitude: Float,
    modifier: Modifier = Modifier,
    color: Color = DalbeniaSummit.primary,
) {
    val bars = remember { FloatArray(BAR_COUNT) }
    var head by remember { mutableIntStateOf(0) }
    // `smoothed` must outlive the sampler across recompositions, so a one-slot array (assigned
    // from inside the coroutine) gives it a stable home; `rememberUpdatedState` does the same job
    // for the latest `amplitude`.
    val smoothed = remember { FloatArray(1) }
    val amp by rememberUpdatedState(amplitude)

    // Sample at a steady rate: rise fast, decay slower.
    LaunchedEffect(Unit) {
        while (true) {
            val target = amp.coerceIn(0f, 1f)
            // Each sample closes half the gap when rising but only 14% when falling, so dropping
            // from 1 toward 0 leaves 0.86 after one step.
            smoothed[0] += (target - smoothed[0]) * if (target > smoothed[0]) 0.5f else 0.14f
            bars[head % BAR_COUNT] = smoothed[0]
            head++
            delay(SAMPLE_MS)
        }
    }

    Canvas(modifier = modifier) {
        val slotW = size.width / BAR_COUNT
        // Bar width follows the slot width, clamped to 1–3 px.
        val barW = (slotW * 0.36f).coerceIn(1f, 3f)
        val centerY = size.height / 2f
        for (i in 0 until BAR_COUNT) {
            // newest sample at the right edge
            val level = bars[((head - BAR_COUNT + i) % BAR_COUNT + BAR_COUNT) % BAR_COUNT]
            val xpos = i * slotW + slotW / 2f
            // square the level so it only swells for real voice — a barely-there breath keeps the
            // rest-line flat instead of a full-height bar on the slightest move.
            val half = ((size.height - barW) * level * level + barW) / 2f
            // Alpha ramps linearly from 0.2 at the oldest, leftmost bar to 1.0 at the newest.
            val a = 0.2f + 0.8f * (i.toFloat() / (BAR_COUNT - 1))
            drawLine(
                color = color.copy(alpha = a),
                start = Offset(xpos, centerY - half),
                end = Offset(xpos, centerY + half),
                strokeWidth = barW,
                cap = StrokeCap.Round,
            )
        }
    }
}
