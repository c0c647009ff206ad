/*
 * Renders the route tab. It collects RutaViewModel state and shows either a full-screen retry view
 * or a scrolling list inside a pull-to-refresh box. The list holds a header that fades as you
 * scroll, followed by cluster cards, or skeleton cards while no blocks exist. Route actions go
 * back through viewModel.onIntent as RutaIntent, and profile taps go out through onIntent as
 * HomeIntent. RefreshController is shared state: it drives the refresh indicator, and its
 * entranceDone flag makes the entrance cascade play only the first time content is shown.
 */
package com.dalbenia.mobile.feature.home.screens

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.dalbenia.mobile.designsystem.rememberDisplayFontFamily
import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.components.bornIn
import com.dalbenia.mobile.designsystem.components.entranceProgress
import com.dalbenia.mobile.feature.home.RutaIntent
import com.dalbenia.mobile.feature.home.RutaUiState
import com.dalbenia.mobile.feature.home.RutaViewModel
import com.dalbenia.mobile.feature.home.components.CircularProgressRing
import com.dalbenia.mobile.feature.home.components.HomeBottomBarHeight
import com.dalbenia.mobile.feature.home.components.HomeTopBar
import com.dalbenia.mobile.feature.home.components.loading.DalbeniaRefreshBox
import com.dalbenia.mobile.feature.home.components.loading.HomeTopBarSkeleton
import com.dalbenia.mobile.feature.home.components.loading.RefreshController
import com.dalbenia.mobile.feature.home.components.loading.ProvideShimmer
import com.dalbenia.mobile.feature.home.components.loading.ShimmerBox
import com.dalbenia.mobile.feature.home.components.loading.SkeletonCard
import com.dalbenia.mobile.feature.home.components.ruta.ClusterCard
import com.dalbenia.mobile.feature.home.state.HomeIntent

import kotlinx.coroutines.launch

/** Clave base del cascade de entrada de la pantalla "Mis Rutas". */
private const val CASCADE_KEY = "home-ruta"

/** Cantidad de cluster cards skeleton mientras todavía no hay bloques. */
private const val RUTA_SKELETON_COUNT = 4

/**
 * Mis Rutas (tab Ruta): header con ring de progreso general y lista de
 * cluster cards, con pull-to-refresh.
 *
 * **Fallo con caché.** Una falla no reemplaza a un error visible si ya hay
 * bloques: la ruta permanece navegable. Sin bloques se muestra un error
 * discreto con "Reintentar".
 */
@Composable
fun RutaScreen(
    initials: String,
    avatarUrl: String = "",
    aecoins: Int,
    streak: Int,
    onIntent: (HomeIntent) -> Unit,
    controller: RefreshController,
    viewModel: RutaViewModel,
    modifier: Modifier = Modifier,
) {
    // Collects the view model's state only while the lifecycle is at least STARTED; each new
    // RutaUiState recomposes this screen and passes down to RutaContent.
    val ruta by viewModel.state.collectAsStateWithLifecycle()
    // This scope belongs to the composition and lets the non-suspending onRefresh callback start
    // the suspending controller.refresh().
    val scope = rememberCoroutineScope()

    // Carga inicial del controlador de refresh.
    LaunchedEffect(controller) { controller.initialLoad() }

    // Sin bloques se hace la carga completa; si ya hay bloques se refresca
    // en segundo plano.
    LaunchedEffect(Unit) {
        // Reads ruta once, when the screen enters composition. For example, coming back with five
        // cached blocks sends Refresh, so the cached list stays on screen; an empty list sends
        // Load.
        if (ruta.blocks.isEmpty()) viewModel.onIntent(RutaIntent.Load) else viewModel.onIntent(RutaIntent.Refresh)
    }

    // The indicator follows the controller alone, not any flag in RutaUiState.
    val refreshing = controller.isRefreshing
    // A pull fires two things: a view-model refresh, and a launched controller refresh that drives
    // the indicator. The lambda returns without waiting for either.
    val onRefresh: () -> Unit = {
        viewModel.onIntent(RutaIntent.Refresh)
        scope.launch { controller.refresh() }
    }

    DalbeniaRefreshBox(isRefreshing = refreshing, onRefresh = onRefresh, modifier = modifier.fillMaxSize()) {
        // The error view appears only when the load failed and there are no blocks. A failure with
        // cached blocks falls through to the normal content.
        if (ruta.failed && ruta.blocks.isEmpty()) {
            // Retry sends Refresh, not Load, even though the block list is empty here.
            RutaError(onRetry = { viewModel.onIntent(RutaIntent.Refresh) })
        } else {
            // Captures the flag in its first composition, before the effect below sets it to true.
            // Because of that order, the first entry animates and later entries (after error, tab
            // switch) appear without the cascade.
            val animate = remember { !controller.entranceDone }
            LaunchedEffect(Unit) { controller.entranceDone = true }
            RutaContent(
                initials = initials, avatarUrl = avatarUrl, aecoins = aecoins, streak = streak,
                ruta = ruta, onIntent = onIntent, viewModel = viewModel, animate = animate,
            )
        }
    }
}

@Composable
private fun RutaContent(
    initials: String,
    avatarUrl: String,
    aecoins: Int,
    streak: Int,
    ruta: RutaUiState,
    onIntent: (HomeIntent) -> Unit,
    viewModel: RutaViewModel,
    animate: Boolean,
) {
    val statusTop = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    val navBottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    val listState = rememberLazyListState()
    // The collapse distance is in pixels, to match the scroll offset; at a density of 2.0 it comes
    // to 300 px.
    val collapseThresholdPx = with(LocalDensity.current) { 150.dp.toPx() }

    // Inside RutaContent, an empty block list always means skeletons, because the failed-and-empty
    // case never reaches here.
    val isLoading = ruta.blocks.isEmpty()
    val itemCount = if (isLoading) RUTA_SKELETON_COUNT else ruta.blocks.size

    ProvideShimmer {
        LazyColumn(
            state = listState,
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(
                start = 18.dp,
                top = statusTop + 14.dp,
                end = 18.dp,
                bottom = HomeBottomBarHeight + navBottom + 28.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // A fixed key keeps the header's item identity stable while the block items change.
            item(key = "header") {
                val headerModifier = Modifier
                    .bornIn(entranceProgress(animate, CASCADE_KEY, 0))
                    .graphicsLayer {
                        // While the header is the first visible item, progress follows its scroll
                        // offset. Once it has scrolled past, progress is pinned at the full
                        // threshold. Example: an offset of 150 px against 300 px gives p = 0.5, so
                        // alpha is 0.7 and the header shifts up 14 dp. Reading scroll state inside
                        // graphicsLayer updates only the layer, without recomposing.
                        val raw = if (listState.firstVisibleItemIndex == 0) {
                            listState.firstVisibleItemScrollOffset.toFloat()
                        } else {
                            collapseThresholdPx
                        }
                        val p = (raw / collapseThresholdPx).coerceIn(0f, 1f)
                        alpha = 1f - (0.6f * p)
                        translationY = -(28.dp.toPx() * p)
                    }
                RutaHeader(
                    initials = initials, avatarUrl = avatarUrl,
                    aecoins = aecoins, streak = streak,
                    ruta = ruta, onIntent = onIntent, modifier = headerModifier,
                    skeleton = isLoading,
                )
            }
            // Items are keyed by index, so skeleton 0 and block 0 share a key. The third
            // entranceProgress argument starts at 120 (the header uses 0) and grows by 70 per
            // item; index 3 gets 330.
            items(count = itemCount, key = { it }) { index ->
                val phase = entranceProgress(animate, CASCADE_KEY, 120 + index * 70)
                val itemModifier = Modifier.bornIn(phase)
                // While loading, blocks is empty, so every index gives null and renders a
                // skeleton; the count of skeletons comes from RUTA_SKELETON_COUNT.
                val block = ruta.blocks.getOrNull(index)
                if (block == null) {
                    ClusterCardSkeleton(modifier = itemModifier)
                } else {
                    ClusterCard(
                        block = block,
                        active = block.id == ruta.activeBlockId,
                        onClick = { viewModel.onIntent(RutaIntent.OpenRoute(block.id)) },
                        modifier = itemModifier,
                        routeStyle = true,
                    )
                }
            }
        }
    }
}

/**
 * Fantasma de un cluster card mientras llega la primera carga de la ruta.
 */
@Composable
internal fun ClusterCardSkeleton(modifier: Modifier = Modifier) {
    // The content lambda is empty: the skeleton is just the shimmering shape with its padding.
    SkeletonCard(
        modifier = modifier,
        shape = RoundedCornerShape(20.dp),
        padding = 20.dp,
    ) { }
}

/**
 * Encabezado de la ruta: TopBar + etiqueta + título + ring con % general.
 *
 * Mientras [skeleton] = true bloques de shimmer sustituyen a la TopBar
 * y al ring.
 */
@Composable
fun RutaHeader(
    initials: String,
    avatarUrl: String = "",
    aecoins: Int,
    streak: Int,
    ruta: RutaUiState,
    onIntent: (HomeIntent) -> Unit,
    modifier: Modifier = Modifier,
    skeleton: Boolean = false,
) {
    // El ring anima de 0 al % real tras la primera composición.
    val revealed = remember { mutableStateOf(false) }
    // On the first frame revealed is false, so the target is 0. Setting it after composition makes
    // the ring animate up from 0 instead of starting at its final value.
    LaunchedEffect(Unit) { revealed.value = true }
    // Maps a whole percent to a fraction, so 65 becomes 0.65. Later changes to overallPercent
    // animate from the ring's current value.
    val ringTarget = if (revealed.value) ruta.overallPercent.toFloat() / 100f else 0f
    val ringProgress by animateFloatAsState(
        targetValue = ringTarget,
        animationSpec = tween(durationMillis = 900, delayMillis = 250, easing = FastOutSlowInEasing),
        label = "ring",
    )

    Column(modifier = modifier) {
        // TopBar con avatar real + stats; en modo skeleton se muestra su
        // versión shimmer.
        if (skeleton) {
            HomeTopBarSkeleton(initials = initials)
        } else {
            HomeTopBar(
                initials = initials,
                aecoins = aecoins,
                streak = streak,
                avatarUrl = avatarUrl,
                onAvatarClick = { onIntent(HomeIntent.OpenProfile) },
            )
        }
        Spacer(Modifier.height(20.dp))
        // Título editorial + ring con el % general de la ruta.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the title column all the width left after the 12 dp spacer and the
            // 58 dp ring.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "TU ESPECIALIZACIÓN",
                    color = DalbeniaSummit.primary,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 2.sp,
                )
                Spacer(Modifier.height(6.dp))
                Text(
                    text = "Mis Rutas",
                    color = DalbeniaSummit.textPrimary,
                    fontSize = 30.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = rememberDisplayFontFamily(),
                    letterSpacing = (-0.5).sp,
                    lineHeight = 32.sp,
                )
            }
            Spacer(Modifier.width(12.dp))
            if (skeleton) {
                // The placeholder is the same 58 dp size as the ring, so swapping them does not
                // move the title.
                ShimmerBox(
                    modifier = Modifier.size(58.dp),
                    shape = CircleShape,
                )
            } else {
                // done truncates the animated fraction, so 0.649 draws 64 of 100. The label shows
                // the real percentage right away while the arc is still catching up.
                CircularProgressRing(
                    done = (ringProgress * 100f).toInt(),
                    total = 100,
                    size = 58.dp,
                    stroke = 6.dp,
                    label = "${ruta.overallPercent}%",
                )
            }
        }
        Spacer(Modifier.height(10.dp))
        Text(
            text = "Sigue tu camino de aprendizaje.\n" +
                "Completa cada ruta y sigue creciendo.",
            color = DalbeniaSummit.textSecondary,
            fontSize = 14.sp,
            lineHeight = 20.sp,
        )
    }
}

@Composable
private fun RutaError(onRetry: () -> Unit) {
    Box(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text("No pudimos cargar tu ruta.", color = DalbeniaSummit.textPrimary,
                fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(12.dp))
            // The very large radius makes a pill shape. Clipping comes before background and
            // clickable so both stay inside it, and padding comes last so the whole pill, padding
            // included, takes the tap.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(999.dp))
                    .background(DalbeniaSummit.primaryStrong)
                    .clickable(onClick = onRetry)
                    .padding(horizontal = 22.dp, vertical = 11.dp),
            ) {
                Text("Reintentar", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}
