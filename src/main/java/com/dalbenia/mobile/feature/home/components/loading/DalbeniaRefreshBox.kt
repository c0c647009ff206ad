package com.dalbenia.mobile.feature.home.components.loading

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.pulltorefresh.pullToRefresh
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.lerp
import com.dalbenia.mobile.designsystem.components.AuroraBackground
import com.dalbenia.mobile.designsystem.components.AuroraColors
import com.dalbenia.mobile.designsystem.components.AuroraMood

/** Max pull stretch (dp): effet « gomme » élastique. */
private val MaxStretch = 200.dp

/** Intensité maximale de l'aurore tant que le geste n'est pas confirmé. */
private const val AuroraMaxIntensity = 0.4f

/** Écoulement latéral des couleurs pendant refresh/traitement. */
private const val RefreshColorFlow = 0.4f

/** Facteur d'élasticité de la courbe d'étirement. */
private const val RubberK = 0.85f

/**
 * Refresh « Aurore arctique ».
 *
 * Pendant le geste, aucun indicateur AndroidX n'est affiché. L'aurore est
 * pilotée par la fraction du geste de refresh et recouvre le haut du contenu.
 */
@Composable
fun DalbeniaRefreshBox(
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    colors: AuroraColors? = null,
    content: @Composable BoxScope.() -> Unit,
) {
    val state = rememberPullToRefreshState()
    // graphicsLayer translation is in pixels, not dp.
    val maxStretchPx = with(LocalDensity.current) { MaxStretch.toPx() }

    // Rampe ON/OFF du flux de couleurs : 0 ↔ RefreshColorFlow en 450 ms. Tant
    // qu'on tire (pas encore refreshing), la cible reste 0.
    val colorFlow by animateFloatAsState(
        targetValue = if (isRefreshing) RefreshColorFlow else 0f,
        animationSpec = tween(450),
        label = "aurora-colorflow",
    )

    Box(
        modifier = modifier.pullToRefresh(
            isRefreshing = isRefreshing,
            state = state,
            onRefresh = onRefresh,
        ),
        contentAlignment = Alignment.TopStart,
    ) {
        // distanceFraction can exceed 1 past the trigger point, so only the lower bound is clamped
        // here. A negative value would shrink the rubber-curve denominator toward zero.
        val raw = state.distanceFraction.coerceAtLeast(0f)
        val fraction = raw.coerceIn(0f, 1f)
        // Rubber curve that approaches MaxStretch but never reaches it. At raw = 1 the offset is 1
        // − 1/1.85 ≈ 0.46, about 92 dp. At raw = 2 it is about 126 dp.
        val pullPx = (1f - 1f / (raw * RubberK + 1f)) * maxStretchPx
        // While pulling, intensity hits the 0.4 cap at fraction ≈ 0.89, just before the trigger
        // point.
        val intensity = when {
            isRefreshing -> RefreshColorFlow
            else -> (fraction * 0.45f).coerceIn(0f, AuroraMaxIntensity)
        }
        // The aurora grows from 45 % of its height at rest to full height at the trigger point.
        val coverScale = if (isRefreshing) 1f else lerp(0.45f, 1f, fraction)

        // Translation sur un calque GPU plutôt que par padding.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer { translationY = pullPx },
        ) {
            content()
        }

        // Aurore = overlay qui recouvre le haut du contenu.
        // Elle n'a aucun mode figé : seule son intensité/couverture change.
        if (intensity > 0.01f) {
            // The aurora is only composed once intensity passes 0.01, i.e. fraction above about
            // 0.022.
            AuroraBackground(
                mood = AuroraMood.Default,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .fillMaxWidth()
                    .fillMaxHeight(0.4f)
                    .graphicsLayer {
                        // Anchoring at the top edge keeps the aurora attached to the top while
                        // scaleY shrinks it.
                        transformOrigin = TransformOrigin(0.5f, 0f)
                        scaleY = coverScale
                    },
                intensity = intensity,
                colorFlow = colorFlow,
                colors = colors,
            )
        }
    }
}
