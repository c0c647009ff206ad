/*
 * Draws a profile card showing progress on the active learning route. It has a hero row with a
 * ring, the route name, the level and an XP bar, then a row of KPI tiles, one row per cluster, and
 * a league row. A single `shown` flag starts false and flips to true once after the first frame.
 * The hero bar and, through the `animate` parameter, every cluster bar animate from zero toward
 * their targets when the flag flips. ProgressBar draws both kinds of bar, and LeagueRow reads
 * league order and display names from the two league tables.
 */
package com.dalbenia.mobile.feature.home.components.profile

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.modifier.summitCard
import com.dalbenia.mobile.feature.home.ProfileUiState
import com.dalbenia.mobile.feature.home.components.CircularProgressRing

import compose.icons.TablerIcons
import compose.icons.tablericons.Award
import compose.icons.tablericons.Check
import compose.icons.tablericons.Flame

import java.util.Locale

private val CardShape = RoundedCornerShape(20.dp)
private val TileShape = RoundedCornerShape(14.dp)
/**
 * The very large radius makes both ends of a bar fully round at the 7–8 dp heights used here.
 */
private val BarTrack = RoundedCornerShape(999.dp)
/**
 * Two-stop gradient that ProgressBar uses for any bar not marked done.
 */
private val ProgressGradient = listOf(DalbeniaSummit.primary, DalbeniaSummit.secondary)

// Orden de las ligas, de menor a mayor.
private val Leagues = listOf("bronze", "silver", "gold", "platinum", "diamond", "master")
/**
 * Keys are lowercase to match Leagues. LeagueRow falls back to capitalizing the raw value when a
 * league is missing here.
 */
private val LeagueLabels = mapOf(
    "bronze" to "Bronce",
    "silver" to "Plata",
    "gold" to "Oro",
    "platinum" to "Platino",
    "diamond" to "Diamante",
    "master" to "Maestro",
)

/**
 * Dashboard de progreso de la ruta activa + liga: anillo de % global de la
 * ruta, tiles de KPIs, progreso por cluster y la fila de liga.
 */
@Composable
fun RouteProgressDashboard(state: ProfileUiState, modifier: Modifier = Modifier) {
    val stats = state.stats
    // Reveal escalonado: el nivel + los clusters animan el fill al entrar la
    // sección.
    var shown by remember { mutableStateOf(false) }
    // Because `shown` starts false, the first frame draws empty bars. This effect then sets it
    // true, which changes the animation targets and starts the fill. Keying it on Unit keeps it
    // from running again on later recompositions.
    LaunchedEffect(Unit) { shown = true }
    // The level fraction is clamped before animating, so 1.3 fills to 1 and -0.2 to 0. The fill
    // waits 250 ms and then runs for 900 ms.
    val globalFill by animateFloatAsState(
        targetValue = if (shown) (stats.levelProgress).coerceIn(0f, 1f) else 0f,
        animationSpec = tween(durationMillis = 900, delayMillis = 250, easing = FastOutSlowInEasing),
        label = "xp",
    )

    Column(
        modifier = modifier.summitCard(shape = CardShape).padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // --- Hero: anillo de % global + nombre de ruta + nivel ---------------
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The label shows overallPercent exactly as received, without any clamping.
            CircularProgressRing(
                state.overallPercent,
                100,
                size = 76.dp,
                stroke = 8.dp,
                label = "${state.overallPercent}%",
            )
            Spacer(Modifier.width(16.dp))
            // Weight gives this column whatever width is left after the 76 dp ring and the 16 dp
            // spacer. Long route names therefore wrap or ellipsize instead of squeezing the ring.
            Column(modifier = Modifier.weight(1f)) {
                // A blank route name falls back to a generic placeholder title.
                Text(
                    text = state.routeName.ifBlank { "Tu ruta de aprendizaje" },
                    color = DalbeniaSummit.textPrimary,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 21.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(4.dp))
                // The title is appended only when it is non-blank. For example, level 3 with title
                // "Explorer" gives "Nivel 3 · Explorer", and with a blank title just "Nivel 3".
                Text(
                    text = "Nivel ${stats.level}" +
                        if (stats.levelTitle.isNotBlank()) " · ${stats.levelTitle}" else "",
                    color = DalbeniaSummit.textSecondary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                )
                Spacer(Modifier.height(8.dp))
                // No `done` is passed, so the hero bar always uses the gradient.
                ProgressBar(fraction = globalFill, height = 8.dp)
                Spacer(Modifier.height(4.dp))
                // The level total is derived by adding the two XP fields. For example, 120 into
                // the level plus 80 remaining shows "120 / 200 XP". At the cap, a fixed text
                // replaces the numbers.
                Text(
                    text = if (stats.atCap) "Nivel máximo"
                    else "${stats.xpIntoLevel} / ${stats.xpIntoLevel + stats.xpToNextLevel} XP",
                    color = DalbeniaSummit.textFaint,
                    fontSize = 11.sp,
                )
            }
        }

        // --- KPIs ------------------------------------------------------------
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The denominator is the size of the clusters list, not a separate total from the
            // state.
            KpiTile("${state.completedClusters}/${state.clusters.size}", "clusters", Modifier.weight(1f))
            KpiTile("${state.completedModules}/${state.totalModules}", "cápsulas", Modifier.weight(1f))
            // Named arguments let the label come first here. The flame glyph is drawn to the left
            // of the streak number.
            KpiTile(
                label = "racha", value = stats.currentStreak.toString(),
                modifier = Modifier.weight(1f),
                glyph = {
                    Icon(
                        imageVector = TablerIcons.Flame,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = DalbeniaSummit.primaryInk,
                    )
                },
            )
        }

        // --- Clusters: barra + % por tramo ----------------------------------
        if (state.clusters.isNotEmpty()) {
            // The first cluster not yet done is the active one. When every cluster is done, this
            // is null and no row is highlighted. Any later cluster sharing that id would also be
            // highlighted.
            val activeId = state.clusters.firstOrNull { !it.isDone }?.id
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Passing the index gives each row its own animation delay.
                state.clusters.forEachIndexed { index, c ->
                    ClusterRow(
                        title = c.title,
                        percent = c.progress,
                        done = c.isDone,
                        active = c.id == activeId,
                        animate = shown,
                        index = index,
                    )
                }
            }
        }

        // --- Liga + siguiente ------------------------------------------------
        LeagueRow(league = stats.league)
    }
}

/** Tile compacto de un KPI: número grande + etiqueta chica debajo. */
@Composable
private fun KpiTile(
    value: String,
    label: String,
    modifier: Modifier = Modifier,
    glyph: (@Composable () -> Unit)? = null,
) {
    // Clipping comes before the background so the fill follows the rounded tile shape. The
    // caller's weight modifier gives the tiles equal widths.
    Column(
        modifier = modifier
            .clip(TileShape)
            .background(DalbeniaSummit.primarySoft)
            .padding(vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(3.dp)) {
            // With no glyph, the row holds only the value text.
            glyph?.invoke()
            Text(
                text = value,
                color = DalbeniaSummit.primaryInk,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        Spacer(Modifier.height(2.dp))
        Text(label, color = DalbeniaSummit.textSecondary, fontSize = 11.sp)
    }
}

/**
 * One cluster line: title, an optional check mark and the percent, above its own animated bar.
 */
@Composable
private fun ClusterRow(
    title: String,
    percent: Int,
    done: Boolean,
    active: Boolean,
    animate: Boolean,
    index: Int,
) {
    // The delay grows with the row index, so index 0 starts at 300 ms and index 4 at 540 ms,
    // making the bars fill in a cascade. The percent is clamped for the bar only, so 150 fills the
    // bar fully while the text still reads 150%.
    val frac by animateFloatAsState(
        targetValue = if (animate) (percent / 100f).coerceIn(0f, 1f) else 0f,
        animationSpec = tween(
            durationMillis = 800,
            delayMillis = 300 + index * 60,
            easing = FastOutSlowInEasing,
        ),
        label = "cluster-fill",
    )
    // Done is checked first, so a row that is both done and active takes the success color.
    val pctColor = when {
        done -> DalbeniaSummit.success
        active -> DalbeniaSummit.primaryInk
        else -> DalbeniaSummit.textSecondary
    }
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Titles of rows that are neither done nor active are dimmed. Only the active row is
            // bold.
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                color = if (done || active) DalbeniaSummit.textPrimary else DalbeniaSummit.textSecondary,
                fontSize = 13.sp,
                fontWeight = if (active) FontWeight.Bold else FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.width(8.dp))
            // The check icon and its spacer appear only on finished rows.
            if (done) {
                Icon(
                    imageVector = TablerIcons.Check,
                    contentDescription = null,
                    modifier = Modifier.size(15.dp),
                    tint = DalbeniaSummit.success,
                )
                Spacer(Modifier.width(3.dp))
            }
            Text("$percent%", color = pctColor, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(6.dp))
        // `done` is forwarded so a finished cluster's bar switches to solid success color.
        ProgressBar(fraction = frac, height = 7.dp, done = done)
    }
}

/**
 * The outer box is the full-width track. The inner box fills `fraction` of that width, and callers
 * clamp the value to 0..1 before it arrives here.
 */
@Composable
private fun ProgressBar(fraction: Float, height: androidx.compose.ui.unit.Dp, done: Boolean = false) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(height)
            .clip(BarTrack)
            .background(DalbeniaSummit.trackBg),
    ) {
        // The fill is clipped with the same shape so its leading edge is also rounded.
        Box(
            modifier = Modifier
                .fillMaxWidth(fraction)
                .height(height)
                .clip(BarTrack)
                .background(
                    brush = Brush.horizontalGradient(
                        colors = if (done) listOf(DalbeniaSummit.success, DalbeniaSummit.success) else ProgressGradient,
                    ),
                ),
        )
    }
}

/** Fila de liga actual + la siguiente liga, si la hay. */
@Composable
private fun LeagueRow(league: String) {
    // Locale.ROOT keeps lowercasing independent of the device language.
    val key = league.lowercase(Locale.ROOT)
    // An unknown league gives -1, which is raised to 0. The next league is then shown as if the
    // current one were bronze.
    val idx = Leagues.indexOf(key).coerceAtLeast(0)
    // Unmapped leagues are shown with only the first character uppercased, so "ruby" becomes
    // "Ruby".
    val current = LeagueLabels[league.lowercase(Locale.ROOT)]
        ?: league.replaceFirstChar { it.toString().uppercase(Locale.ROOT) }
    // For "master" the index is 5 and there is no index 6. This gives null, so no next-league text
    // is drawn.
    val nextKey = Leagues.getOrNull(idx + 1)
    val nextLabel = nextKey?.let { LeagueLabels[it] }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(TileShape)
            .background(DalbeniaSummit.primarySoft)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = TablerIcons.Award,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = DalbeniaSummit.primaryStrong,
        )
        Spacer(Modifier.width(10.dp))
        Text(
            text = "Liga $current",
            modifier = Modifier.weight(1f),
            color = DalbeniaSummit.textPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
        // The arrow and next league appear only when a next league exists.
        if (nextLabel != null) {
            Text("→ $nextLabel", color = DalbeniaSummit.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.Medium)
        }
    }
}
