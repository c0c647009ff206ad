/*
 * Shows the signed-in user's profile: a back header, avatar with name and email, three stat tiles,
 * the route dashboard and two action rows, all in one scrolling list inside a pull-to-refresh box.
 * Everything shown comes from the view model's state flow, read as `s`, so any new state redraws
 * the affected items. Pulling down launches `refreshProfile` with the view model and a local
 * `refreshing` flag, and that flag drives the refresh indicator. Back and history are delegated to
 * the caller's callbacks, while logout goes straight to the view model.
 */
package com.dalbenia.mobile.feature.home.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.compose.AsyncImage
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel

import com.dalbenia.mobile.designsystem.AeCoinPalette
import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.components.DalbeniaBrandBackdrop
import com.dalbenia.mobile.designsystem.modifier.summitCard
import com.dalbenia.mobile.feature.home.ProfileViewModel
import com.dalbenia.mobile.feature.home.components.loading.DalbeniaRefreshBox
import com.dalbenia.mobile.feature.home.components.profile.RouteProgressDashboard

import compose.icons.TablerIcons
import compose.icons.tablericons.ArrowLeft

/**
 * **Perfil** — quién soy, mis stats, el título de nivel y el progreso de la ruta; abre el
 * historial y cierra la sesión. Pull-to-refresh recarga los datos.
 */
@Composable
fun ProfileScreen(
    onClose: () -> Unit,
    onOpenHistory: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: ProfileViewModel = koinViewModel(),
) {
    // Collection stops while the lifecycle is below STARTED, so a screen in the background does
    // not keep redrawing on state changes.
    val s by viewModel.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // The flag lives in this composition rather than in the view model. It survives recomposition
    // but is lost when the screen leaves composition, because it uses `remember` and not
    // `rememberSaveable`.
    val refreshing = remember { mutableStateOf(false) }
    // The insets become list padding rather than outer padding, so rows scroll under the system
    // bars while the first and last items still clear them. For example, a 24dp status bar gives
    // 34dp of top padding, and a 48dp navigation bar gives 72dp of bottom padding.
    val statusTop = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    val navBottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()

    // The refresh work runs in the composition's coroutine scope, so it is cancelled if the screen
    // leaves composition mid-refresh. The background colour goes on the caller's modifier, so it
    // fills the whole box.
    DalbeniaRefreshBox(
        isRefreshing = refreshing.value,
        onRefresh = { scope.launch { refreshProfile(viewModel, refreshing) } },
        modifier = modifier.fillMaxSize().background(DalbeniaSummit.bg),
    ) {
        DalbeniaBrandBackdrop(Modifier.fillMaxSize())
        // Each item has a fixed string key, so the list can keep its scroll position anchored to a
        // section when other items change.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 16.dp, top = statusTop + 10.dp, end = 16.dp, bottom = navBottom + 24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            item(key = "header") {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // `clip` comes before `clickable`, so both the touch ripple and the hit area
                    // are the 40dp circle rather than a square.
                    Box(
                        modifier = Modifier.size(40.dp).clip(CircleShape).clickable(onClick = onClose),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(TablerIcons.ArrowLeft, "Volver", Modifier.size(22.dp), tint = DalbeniaSummit.textPrimary)
                    }
                    Text("Perfil", color = DalbeniaSummit.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                }
            }
            item(key = "identity") {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                    // The initials are drawn first, and the image is stacked over them, filling
                    // the circle. Wherever the image draws nothing, the initials stay visible
                    // underneath. With no URL, only the initials show.
                    Box(Modifier.size(64.dp).clip(CircleShape).background(DalbeniaSummit.primaryStrong), contentAlignment = Alignment.Center) {
                        Text(s.initials, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                        if (s.avatarUrl != null) AsyncImage(s.avatarUrl, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                    }
                    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        Text(s.name, color = DalbeniaSummit.textPrimary, fontSize = 19.sp, fontWeight = FontWeight.Bold)
                        Text(s.email, color = DalbeniaSummit.textSecondary, fontSize = 13.sp)
                        // A blank title hides the whole line, so no bare "Siguiente nivel: " label
                        // is shown.
                        if (s.levelTitle.isNotBlank()) {
                            Text("Siguiente nivel: ${s.levelTitle}", color = DalbeniaSummit.primaryInk, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                        }
                    }
                }
            }
            item(key = "stats") {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // All three tiles take `weight(1f)` from the row, so they split the width into
                    // equal thirds whatever the length of each number.
                    ProfileStat("${s.stats.totalXp}", "XP total", DalbeniaSummit.primarySoft, DalbeniaSummit.primaryInk, Modifier.weight(1f))
                    ProfileStat("${s.stats.coinBalance}", "AECoins", AeCoinPalette.CoinSoft, AeCoinPalette.CoinInk, Modifier.weight(1f))
                    ProfileStat("${s.stats.longestStreak}", "mejor racha", DalbeniaSummit.primarySoft, DalbeniaSummit.primaryInk, Modifier.weight(1f))
                }
            }
            // The dashboard receives the whole state object, not a slice of it.
            item(key = "route") { RouteProgressDashboard(s, Modifier.fillMaxWidth()) }
            item(key = "history") { ProfileAction("Ver mi actividad", DalbeniaSummit.primary, onOpenHistory) }
            // The method reference is passed straight to the action row, so a tap calls `logout`
            // with no confirmation step in this screen.
            item(key = "logout") { ProfileAction("Cerrar sesión", DalbeniaSummit.danger, viewModel::logout) }
        }
    }
}

/**
 * One stat tile: a bold value above a small grey label on a rounded, tinted background. Its width
 * comes entirely from the caller's modifier.
 */
@Composable
private fun ProfileStat(value: String, label: String, bg: Color, ink: Color, modifier: Modifier) {
    // `clip` before `background` rounds the painted fill. Only vertical padding is added, because
    // horizontal size is set by the row's weight.
    Column(
        modifier = modifier.clip(RoundedCornerShape(14.dp)).background(bg).padding(vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(value, color = ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Text(label, color = DalbeniaSummit.textSecondary, fontSize = 11.sp)
    }
}

/**
 * A full-width card that acts as a button, with a centred coloured label.
 */
@Composable
private fun ProfileAction(label: String, color: Color, onClick: () -> Unit) {
    // `clickable` is applied before `padding`, so the 14dp vertical padding is part of the
    // tappable area.
    Box(
        modifier = Modifier.fillMaxWidth().summitCard(RoundedCornerShape(14.dp)).clickable(onClick = onClick).padding(vertical = 14.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(label, color = color, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}
