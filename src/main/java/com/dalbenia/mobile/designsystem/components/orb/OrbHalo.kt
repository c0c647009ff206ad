package com.dalbenia.mobile.designsystem.components.orb

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Трёхслойный центрированный halo:
 *  1) широкое центрированное свечение-тело (плавное угасание к краям);
 *  2) кольцевое свечение вокруг прозрачного центра, радиус ~62–75%;
 *  3) тонкое светлое кольцо на 55% радиуса.
 *
 * Намеренно НЕ считает screen-позицию — halo центрирован на Canvas-bounds,
 * т.е. [modifier] должен уже задавать размер и положение.
 *
 * @param chargeProvider читается в момент отрисовки, поэтому изменение
 * заряда не вызывает recomposition.
 */
@Composable
fun OrbHalo(
    modifier: Modifier,
    chargeProvider: () -> Float,
    color: Color,
) {
    Canvas(modifier = modifier) {
        val charge = chargeProvider()
        // Same 2% cutoff as OrbCore, so the halo and the core disappear at the same charge.
        if (charge < 0.02f) return@Canvas

        val cx = size.width / 2f
        val cy = size.height / 2f
        val center = Offset(cx, cy)
        // Half the shorter side. Layer 1 reaches it at full charge and ends transparent there, so
        // the canvas edge never shows a hard cut.
        val s = size.minDimension / 2f

        // === Слой 1: широкое центрированное свечение-тело (радиус 80–100% от s) ===
        // Плавное угасание к Transparent; основа «тела» орба.
        val glowRadius = s * (0.8f + charge * 0.2f)
        drawCircle(
            brush = Brush.radialGradient(
                0.0f to color.copy(alpha = 0.18f * charge),
                0.30f to color.copy(alpha = 0.14f * charge),
                0.60f to color.copy(alpha = 0.07f * charge),
                1.0f to Color.Transparent,
                center = center,
                radius = glowRadius,
            ),
            radius = glowRadius,
            center = center,
        )

        // === Слой 2: кольцевое свечение (радиус 62–75% от s) ===
        // Прозрачный центр, пик яркости около 70% радиуса и угасание к краю.
        val coreRadius = s * (0.62f + charge * 0.13f)
        drawCircle(
            brush = Brush.radialGradient(
                0.0f to Color.Transparent,
                0.45f to color.copy(alpha = 0.10f * charge),
                0.70f to color.copy(alpha = 0.35f * charge),
                0.92f to color.copy(alpha = 0.20f * charge),
                1.0f to Color.Transparent,
                center = center,
                radius = coreRadius,
            ),
            radius = coreRadius,
            center = center,
        )

        // === Слой 3: тонкое кольцо ===
        // Узкая полоса яркости около 93% радиуса внутри радиального градиента.
        val ringRadius = s * 0.55f
        drawCircle(
            brush = Brush.radialGradient(
                0.0f to Color.Transparent,
                0.78f to Color.Transparent,
                0.93f to color.copy(alpha = 0.45f * charge),
                1.0f to Color.Transparent,
                center = center,
                radius = ringRadius,
            ),
            radius = ringRadius,
            center = center,
        )
    }
}
