package com.dalbenia.mobile.designsystem.components.orb

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import kotlin.math.cos
import kotlin.math.sin

/**
 * Двухслойный дрейфующий core.
 *
 * Слои:
 *  1. Дрейфующая «комета» — основное свечение, медленно дрейфует
 *     вокруг центра с двумя разными частотами. Размер
 *     масштабируется зарядом — заряжено == крупное, пусто == компактное.
 *  2. Контрастное ядро — вторичная дрейфующая точка с более узким
 *     и ярким центром.
 *
 * [chargeProvider] возвращает текущий заряд [0,1] — вызывается в момент
 * отрисовки, поэтому Canvas НЕ ререкомпозится на каждый тик анимации.
 * [timeProvider] — фаза анимации, тоже читается в момент отрисовки.
 */
@Composable
fun OrbCore(
    modifier: Modifier,
    chargeProvider: () -> Float,
    timeProvider: () -> Float,
    color: Color = Color.White,
) {
    Canvas(modifier = modifier) {
        val charge = chargeProvider()
        // Below 2% charge nothing is drawn; the brightest stop would be under 0.02 alpha anyway.
        if (charge < 0.02f) return@Canvas

        val t = timeProvider()
        // Half the shorter side, so on a non-square canvas both layers fit the narrow axis.
        val s = size.minDimension / 2f
        val cx = size.width / 2f
        val cy = size.height / 2f

        // === Слой 1: дрейфующая комета ===
        // sin/cos с разными частотами по осям дают недиагональный путь
        // дрейфа в пределах 6% радиуса.
        val drift = s * 0.06f
        val cometOffX = sin(t * 0.6f) * drift
        val cometOffY = cos(t * 0.85f) * drift
        val cometCenter = Offset(cx + cometOffX, cy + cometOffY)
        // From 0.34s when empty to 0.56s when full; with the 0.06s drift the edge stays within
        // 0.62s, inside the canvas.
        val cometRadius = s * (0.34f + charge * 0.22f)

        drawCircle(
            brush = Brush.radialGradient(
                0.0f to color.copy(alpha = (0.92f * charge).coerceAtMost(1f)),
                0.22f to color.copy(alpha = (0.72f * charge).coerceAtMost(1f)),
                0.50f to color.copy(alpha = (0.38f * charge).coerceAtMost(1f)),
                0.78f to color.copy(alpha = (0.14f * charge).coerceAtMost(1f)),
                1.0f to Color.Transparent,
                center = cometCenter,
                radius = cometRadius,
            ),
            radius = cometRadius,
            center = cometCenter,
        )

        // === Слой 2: контрастное ядро ===
        // Вторая дрейфующая точка со своими частотами — даёт пульсацию
        // центра без симметрии. Радиус 18–26% даёт резкий яркий центр
        // с плавным угасанием до Transparent.
        val coreDrift = s * 0.09f
        // Cos on X and sin on Y, the reverse of the comet. At t = 0 the core sits at (+0.09s, 0)
        // and the comet at (0, +0.06s), so they start apart.
        val coreOffX = cos(t * 0.42f) * coreDrift
        val coreOffY = sin(t * 0.55f) * coreDrift
        val coreCenter = Offset(cx + coreOffX, cy + coreOffY)
        val coreRadius = s * (0.18f + charge * 0.08f)

        drawCircle(
            brush = Brush.radialGradient(
                0.0f to color.copy(alpha = (charge * 0.55f).coerceAtMost(1f)),
                0.50f to color.copy(alpha = (charge * 0.22f).coerceAtMost(1f)),
                1.0f to Color.Transparent,
                center = coreCenter,
                radius = coreRadius,
            ),
            radius = coreRadius,
            center = coreCenter,
        )
    }
}
