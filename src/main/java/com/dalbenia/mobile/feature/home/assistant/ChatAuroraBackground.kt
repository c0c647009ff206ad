package com.dalbenia.mobile.feature.home.assistant

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import kotlin.math.PI
import kotlin.math.sin

import com.dalbenia.mobile.designsystem.DalbeniaSummit

private val Violet = DalbeniaSummit.primary
private val Cyan = DalbeniaSummit.secondary
private val Magenta = Color(0xFFB14CFF)
private val Indigo = DalbeniaSummit.primaryStrong
private val FlowPalette = listOf(Violet, Cyan, Magenta, Indigo)

/**
 * Background do chat. `active` controla qual ambiente aparece:
 * - ociosa (`active=false`): glow côncavo + pontilhado tocam a borda inferior;
 * - ativa (`active=true`): fluxo vibrante no topo.
 * A transição entre os dois ambientes é feita por crossfade animado no `active`,
 * em vez de trocar o conteúdo instantaneamente. `visible=false` desliga os
 * ambientes animados mantendo apenas o fundo sólido.
 */
@Composable
fun ChatAuroraBackground(
    active: Boolean,
    visible: Boolean = true,
    /**
     * Campo de bolinhas pulsantes no rodapé; liga/desliga com fade animado.
     */
    showDots: Boolean = true,
    modifier: Modifier = Modifier,
) {
    // Duas fontes de luz (rodapé x topo), cossenofadas — nunca as duas pesando
    // em destaque ao mesmo tempo. Segue `active`, não a presença de mensagens.
    val bottomAlpha by animateFloatAsState(
        targetValue = if (!active) 1f else 0f, animationSpec = tween(520), label = "bottom",
    )
    // Same spec and opposite targets keep the two alphas complementary during the crossfade.
    val topAlpha by animateFloatAsState(
        targetValue = if (active) 1f else 0f, animationSpec = tween(520), label = "top",
    )
    val dotsAlpha by animateFloatAsState(
        targetValue = if (showDots) 1f else 0f, animationSpec = tween(400), label = "dots",
    )
    Box(modifier, contentAlignment = Alignment.TopStart) {
        // Camada base: superfície sólida do app.
        Canvas(Modifier.fillMaxSize()) {
            drawRect(color = Color(0xFFFAF9FE))
            if (visible && bottomAlpha > 0.01f) drawConcaveGlow(this, bottomAlpha)
        }
        // Pontilhado e fluxo do topo ficam em Canvas próprios, cada um com sua
        // animação infinita, e só entram na composição enquanto aparecem.
        if (visible && dotsAlpha > 0.01f) AnimatedDotField(Modifier.fillMaxSize()) { bottomAlpha * dotsAlpha }
        // Fluxo do topo: faixa de gradiente cuja cor percorre a paleta.
        if (visible && topAlpha > 0.01f) AnimatedTopFlow(Modifier.fillMaxSize()) { topAlpha }
    }
}

@Composable
private fun AnimatedDotField(modifier: Modifier, amount: () -> Float) {
    // This transition lives only while the field is composed; dropping below the 0.01 threshold
    // removes it and stops the loop.
    val transition = rememberInfiniteTransition(label = "dots")
    val phase by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(5200, easing = LinearEasing), RepeatMode.Restart),
        label = "twinkle",
    )
    Canvas(modifier) { drawDotField(this, phase, amount()) }
}

@Composable
private fun AnimatedTopFlow(modifier: Modifier, amount: () -> Float) {
    val transition = rememberInfiniteTransition(label = "flow")
    val phase by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(11_000, easing = LinearEasing), RepeatMode.Restart),
        label = "flow",
    )
    Canvas(modifier) { drawTopFlow(this, phase, amount()) }
}

/**
 * Glow sutil: três radiais centradas logo abaixo da borda inferior — violeta no
 * centro, ciano à direita e magenta à esquerda.
 */
private fun drawConcaveGlow(scope: DrawScope, amount: Float) = with(scope) {
    val w = size.width
    val h = size.height
    // violeta central, banda larga.
    drawRect(
        brush = Brush.radialGradient(
            colors = listOf(Violet.copy(alpha = 0.30f * amount), Color.Transparent),
            center = Offset(w * 0.5f, h * 1.04f),
            radius = w * 0.98f,
        ),
    )
    // névoa ciano: centro aos 86% da largura.
    drawRect(
        brush = Brush.radialGradient(
            colors = listOf(Cyan.copy(alpha = 0.20f * amount), Color.Transparent),
            center = Offset(w * 0.86f, h * 1.06f),
            radius = w * 0.62f,
        ),
    )
    // magenta à esquerda: centro aos 14% da largura.
    drawRect(
        brush = Brush.radialGradient(
            colors = listOf(Magenta.copy(alpha = 0.16f * amount), Color.Transparent),
            center = Offset(w * 0.14f, h * 1.06f),
            radius = w * 0.62f,
        ),
    )
}

/**
 * Campo de bolinhas na metade inferior: pontos que se acendem e apagam em ondas,
 * fracos no topo da área e mais vivos perto da borda inferior.
 */
private fun drawDotField(scope: DrawScope, phase: Float, amount: Float) = with(scope) {
    val step = 20.dp.toPx()
    val top = size.height * 0.5f
    val band = size.height - top
    val maxRadius = 2.2.dp.toPx()
    var row = 0
    // Dots sit in the centre of each 20dp cell.
    var y = top + step * 0.5f
    while (y < size.height) {
        // 0 at mid-height, 1 at the bottom; a dot at 75% of the height gets density 0.5, so eased
        // 0.25.
        val density = ((y - top) / band).coerceIn(0f, 1f)
        val eased = density * density // some bem ralo no topo da área e cresce rápido
        var x = step * 0.5f
        var col = 0
        while (x < size.width) {
            // Column and row offsets put neighbouring dots out of step, so the twinkle moves in
            // diagonal waves; wave stays in 0..1.
            val wave = sin(2.0 * PI * (phase + col * 0.37f + row * 0.61f)).toFloat() * 0.5f + 0.5f
            // At most 0.55 (eased, wave and amount all 1); at the bottom edge it never drops below
            // 0.30 of that.
            val alpha = eased * (0.30f + 0.7f * wave) * amount * 0.55f
            // Every fourth diagonal is cyan; the rest are violet.
            val color = if ((col + row) % 4 == 0) Cyan else Violet
            // Skipping nearly invisible dots saves draw calls, mostly in the faint upper rows.
            if (alpha > 0.02f) {
                drawCircle(
                    color = color.copy(alpha = alpha),
                    radius = maxRadius * (0.55f + 0.6f * density),
                    center = Offset(x, y),
                )
            }
            x += step
            col++
        }
        y += step
        row++
    }
}

/**
 * Faixa no topo (0..34% da altura): gradiente vertical da cor corrente do fluxo
 * até transparente.
 */
private fun drawTopFlow(scope: DrawScope, phase: Float, amount: Float) = with(scope) {
    val h = size.height
    drawRect(
        brush = Brush.verticalGradient(
            colors = listOf(
                flowColor(phase).copy(alpha = 0.32f * amount),
                Color.Transparent,
            ),
            startY = 0f,
            endY = h * 0.34f,
        ),
        size = Size(size.width, h * 0.34f),
    )
}

/** Interpola a paleta em anel: `phase` de 0 a 1 percorre todas as cores e volta à primeira. */
private fun flowColor(phase: Float): Color {
    // Phase runs 0..4 over the palette; phase 0.6 gives 2.4, so index 2 and fraction 0.4, 40% of
    // the way from Magenta to Indigo. At phase 1 the modulo wraps back to Violet, matching phase 0
    // so the restart doesn't jump.
    val scaled = phase * FlowPalette.size % FlowPalette.size
    val index = scaled.toInt()
    val fraction = scaled - index
    // The +1 wraps too, so Indigo blends back into Violet.
    return lerp(FlowPalette[index % FlowPalette.size], FlowPalette[(index + 1) % FlowPalette.size], fraction)
}
