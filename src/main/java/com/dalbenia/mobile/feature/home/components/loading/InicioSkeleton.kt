/*
 * Draws a loading placeholder for the home screen that shows what HomeUiState already holds
 * (initials, user name, greeting) and a real section title, with shimmer bars standing in for the
 * hero card and a learning-module card. The whole column is built inside ProvideShimmer. The
 * private Bar helper sizes a ShimmerBox by a share of the available width and defaults to the Bar
 * shape. IconTile draws a tinted square holding an icon.
 */
package com.dalbenia.mobile.feature.home.components.loading

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.feature.home.components.HomeGreeting
import com.dalbenia.mobile.feature.home.components.SectionHeader
import com.dalbenia.mobile.feature.home.state.HomeUiState

/**
 * The Bar function's default shape parameter resolves to this property, not to the function of the
 * same name.
 */
private val Bar = RoundedCornerShape(6.dp)
private val Tile = RoundedCornerShape(14.dp)
/**
 * The 999dp radius is far larger than the tallest bar here (30dp), so the ends round fully into a
 * capsule.
 */
private val Pill = RoundedCornerShape(999.dp)

/** Skeleton de carga con la forma de las secciones. */
@Composable
fun InicioSkeleton(state: HomeUiState, modifier: Modifier = Modifier) {
    // The status-bar height is added to the top padding so content starts below it; a 24dp inset
    // gives 24 + 14 = 38dp of top padding.
    val topInset = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    ProvideShimmer {
        Column(
            modifier = modifier
                .fillMaxSize()
                .padding(start = 20.dp, end = 20.dp, top = topInset + 14.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Barra superior con las iniciales reales
            HomeTopBarSkeleton(initials = state.initials)

            // Saludo real + barras del hero
            HomeGreeting(userName = state.userName, greeting = state.greeting)
            // spacedBy(14.dp) also applies around this spacer, so the greeting and the hero card
            // end up 14 + 2 + 14 = 30dp apart.
            Spacer(modifier = Modifier.height(2.dp))
            SkeletonCard(shape = RoundedCornerShape(20.dp)) {
                Bar(height = 11.dp, widthFraction = 0.4f)
                Bar(height = 24.dp, widthFraction = 0.85f)
                Bar(height = 14.dp, widthFraction = 1f)
                Row(
                    modifier = Modifier.padding(top = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Bar(height = 30.dp, widthFraction = 0.5f, shape = Pill)
                    Bar(height = 30.dp, widthFraction = 0.4f, shape = Pill)
                }
            }

            // Encabezado de sección real
            SectionHeader(title = "Tu ruta de aprendizaje")

            // Tarjeta de módulo con ícono genérico
            SkeletonCard(shape = RoundedCornerShape(20.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // The tile is a fixed 44dp and the weighted column takes the rest of the row,
                    // so that column's bar fractions apply only to the leftover width.
                    IconTile(icon = Icons.Outlined.Star, size = 44.dp, iconSize = 22.dp)
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        Bar(height = 11.dp, widthFraction = 0.5f)
                        Bar(height = 14.dp, widthFraction = 0.9f)
                        Bar(height = 10.dp, widthFraction = 1f)
                    }
                }
                // A 5dp-tall capsule spanning the card's full width, placed below the icon row.
                Bar(height = 5.dp, widthFraction = 1f, shape = Pill)
            }
        }
    }
}

/** A shimmer bar [height] tall over [widthFraction] of the available width. */
@Composable
private fun Bar(height: Dp, widthFraction: Float, shape: Shape = Bar) {
    // fillMaxWidth takes a fraction of the incoming max width, so 0.4f in a 300dp-wide parent
    // gives a 120dp bar.
    ShimmerBox(Modifier.fillMaxWidth(widthFraction).height(height), shape)
}

/**
 * Draws a static tile that is not a ShimmerBox. Clipping to Tile before calling background makes
 * the background take the rounded corners.
 */
@Composable
private fun IconTile(icon: ImageVector, size: Dp, iconSize: Dp) {
    Box(
        modifier = Modifier
            .size(size)
            .clip(Tile)
            .background(DalbeniaSummit.primarySoft),
        contentAlignment = Alignment.Center,
    ) {
        // A null contentDescription makes accessibility services skip this icon.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(iconSize),
            tint = DalbeniaSummit.primaryStrong,
        )
    }
}
