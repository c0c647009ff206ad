/*
 * Renders a full-screen activity history with a back header, two segmented tabs for XP and
 * AECoins, and a list of rows for the selected tab. State comes from HistoryViewModel: tab changes
 * go to selectTab, and a pull gesture calls load. Both row kinds feed one shared HistoryRow
 * layout, and plain helper functions turn raw event types, movement types and timestamps into
 * display text. The screen draws edge to edge, so it reads system bar insets itself and pads the
 * header, list and refresh indicator by hand.
 */
package com.dalbenia.mobile.feature.home.screens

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
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.pullToRefresh
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel

import com.dalbenia.mobile.designsystem.AeCoinPalette
import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.components.DalbeniaBrandBackdrop
import com.dalbenia.mobile.designsystem.modifier.summitCard
import com.dalbenia.mobile.domain.model.LedgerEntry
import com.dalbenia.mobile.domain.model.WalletMovement
import com.dalbenia.mobile.feature.home.HistoryTab
import com.dalbenia.mobile.feature.home.HistoryViewModel
import com.dalbenia.mobile.feature.home.SegmentPill

import compose.icons.TablerIcons
import compose.icons.tablericons.ArrowLeft
import compose.icons.tablericons.Bolt
import compose.icons.tablericons.Coin

/**
 * **Historial** — registro de XP y movimientos AECoin.
 *
 * Dos pestañas segmentadas: XP y AECoins. Pull-to-refresh recarga los datos.
 * Fondo brand (DalbeniaBrandBackdrop).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HistoryScreen(onClose: () -> Unit, modifier: Modifier = Modifier, viewModel: HistoryViewModel = koinViewModel()) {
    // The lifecycle-aware collection stops updates while the screen is below STARTED; s supplies
    // tab, xp, coins and loading, and every branch below reads from it.
    val s by viewModel.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // This is a local flag, separate from s.loading; only the pull gesture sets it, so a load
    // started elsewhere does not show the pull indicator.
    var refreshing by remember { mutableStateOf(false) }
    // The same state object goes to both the pullToRefresh modifier and the Indicator so the
    // indicator follows the drag distance.
    val pullState = rememberPullToRefreshState()

    // The insets are read by hand because the root Box fills the whole window; statusTop offsets
    // the header and the indicator, and navBottom is added to the list's bottom padding.
    val statusTop = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    val navBottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()

    // Children are drawn in order: backdrop, then content, then indicator last so it stays on top
    // of the list.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(DalbeniaSummit.bg)
            .pullToRefresh(
                isRefreshing = refreshing,
                state = pullState,
                onRefresh = { scope.launch { refreshing = true; viewModel.load(); refreshing = false } },
            ),
    ) {
        // The backdrop sits first inside the Box and fills it, so the header, tabs and rows draw
        // over it.
        DalbeniaBrandBackdrop(Modifier.fillMaxSize())

        Column(modifier = Modifier.fillMaxSize().padding(top = statusTop)) {

            // ── Header: volver + título ───────────────────────────────────────
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Clipping to a circle before clickable keeps the ripple and the touch area inside
                // the 40dp circle.
                Box(
                    modifier = Modifier.size(40.dp).clip(CircleShape).clickable(onClick = onClose),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = TablerIcons.ArrowLeft,
                        contentDescription = "Volver",
                        modifier = Modifier.size(22.dp),
                        tint = DalbeniaSummit.textPrimary,
                    )
                }
                Text(
                    text = "Actividad",
                    color = DalbeniaSummit.textPrimary,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                )
            }

            // ── Pestañas segmentadas ──────────────────────────────────────────
            HistoryTabs(
                tab = s.tab,
                onSelect = viewModel::selectTab,
                modifier = Modifier.padding(horizontal = 16.dp),
            )

            Spacer(Modifier.height(12.dp))

            // Emptiness is checked only for the list of the current tab, so an empty coins list
            // does not hide a filled XP list.
            val empty = when (s.tab) {
                HistoryTab.Xp -> s.xp.isEmpty()
                HistoryTab.Coins -> s.coins.isEmpty()
            }

            // The empty message appears only when loading is false; with no items while loading,
            // an empty LazyColumn is shown instead. For example, tab Xp with no xp entries and
            // loading true gives a blank list, not the message.
            if (empty && !s.loading) {
                EmptyHistory(tab = s.tab)
            } else {
                // No top padding here because the Column above already starts below the status
                // bar. The bottom is navBottom plus 24dp, so the last row clears the navigation
                // bar.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(
                        start = 16.dp,
                        end = 16.dp,
                        bottom = navBottom + 24.dp,
                    ),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    when (s.tab) {
                        // Keys come from entry ids, so ids must be unique within each list,
                        // because LazyColumn throws on duplicate keys. The keys also keep each
                        // row's state tied to its item when the list reloads.
                        HistoryTab.Xp -> items(s.xp, key = { it.id }) { XpRow(it) }
                        HistoryTab.Coins -> items(s.coins, key = { it.id }) { CoinRow(it) }
                    }
                }
            }
        }

        // Aligned to the top centre and pushed down by statusTop so the spinner appears below the
        // status bar, not under it.
        PullToRefreshDefaults.Indicator(
            state = pullState,
            isRefreshing = refreshing,
            modifier = Modifier.align(Alignment.TopCenter).padding(top = statusTop),
        )
    }
}

// ══════════════════════════════════════════════════════════════════════════════
// Pestañas segmentadas
// ══════════════════════════════════════════════════════════════════════════════

@Composable
private fun HistoryTabs(
    tab: HistoryTab,
    onSelect: (HistoryTab) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The two pills have equal weight, so each takes half of the width left after the 4dp padding
    // and the 4dp gap. The active pill is derived from the tab passed in, not stored here, so
    // selection lives only in the view model.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .summitCard(shape = RoundedCornerShape(14.dp))
            .padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        SegmentPill(
            label = "XP",
            active = tab == HistoryTab.Xp,
            modifier = Modifier.weight(1f),
            onClick = { onSelect(HistoryTab.Xp) },
        )
        SegmentPill(
            label = "AECoins",
            active = tab == HistoryTab.Coins,
            modifier = Modifier.weight(1f),
            onClick = { onSelect(HistoryTab.Coins) },
        )
    }
}

// ══════════════════════════════════════════════════════════════════════════════
// Filas
// ══════════════════════════════════════════════════════════════════════════════

@Composable
internal fun XpRow(entry: LedgerEntry) {
    // The leading icon and the trailing text use the primary colours. The trailing text always
    // puts "+" before xpDelta, so an xpDelta of 50 reads "+50 XP".
    HistoryRow(
        leading = {
            Icon(
                imageVector = TablerIcons.Bolt,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = DalbeniaSummit.primary,
            )
        },
        leadingTint = DalbeniaSummit.primary,
        leadingBg = DalbeniaSummit.primarySoft,
        title = xpEventLabel(entry.eventType),
        subtitle = dateOf(entry.createdAt),
        trailing = "+${entry.xpDelta} XP",
        trailingColor = DalbeniaSummit.primaryInk,
    )
}

/**
 * The sign comes from signedAmount, while the printed number is amount. With signedAmount -30 and
 * amount 30, the row reads "−30 Æ" in the secondary text colour. Zero counts as positive and reads
 * "+0 Æ".
 */
@Composable
internal fun CoinRow(movement: WalletMovement) {
    val positive = movement.signedAmount >= 0L
    // The character here is the Unicode minus sign, not a hyphen, so it has the same width as the
    // plus sign.
    val sign = if (positive) "+" else "−"
    HistoryRow(
        leading = {
            Icon(
                imageVector = TablerIcons.Coin,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = AeCoinPalette.CoinInk,
            )
        },
        leadingTint = AeCoinPalette.CoinInk,
        leadingBg = AeCoinPalette.CoinSoft,
        title = coinTypeLabel(movement.type),
        subtitle = dateOf(movement.createdAt),
        trailing = "$sign${movement.amount} Æ",
        trailingColor = if (positive) AeCoinPalette.CoinInk else DalbeniaSummit.textSecondary,
    )
}

/**
 * Shared card layout for both row kinds. The caller supplies the icon content and background, the
 * texts and the trailing colour, so XP and coin rows differ only in the values they pass in.
 */
@Composable
private fun HistoryRow(
    title: String,
    subtitle: String,
    trailing: String,
    trailingColor: Color,
    leadingTint: Color,
    leadingBg: Color,
    leading: @Composable () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .summitCard(shape = RoundedCornerShape(14.dp))
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 38dp rounded tile is clipped before its background is drawn, so the colour follows
        // the 11dp corners.
        Box(
            modifier = Modifier
                .size(38.dp)
                .clip(RoundedCornerShape(11.dp))
                .background(leadingBg),
            contentAlignment = Alignment.Center,
        ) { leading() }
        // weight(1f) gives the title and date column all the width left after the icon and the
        // amount, which keeps the amount pinned to the right edge.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(title, color = DalbeniaSummit.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Text(subtitle, color = DalbeniaSummit.textFaint, fontSize = 12.sp)
        }
        Text(trailing, color = trailingColor, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Takes the place of the list and fills the space left under the tabs, with the message centred.
 * Only the tab decides which of the two texts is shown.
 */
@Composable
private fun EmptyHistory(tab: HistoryTab) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(
            text = if (tab == HistoryTab.Xp) "Aún no tienes actividad de XP." else "Aún no tienes movimientos de AECoins.",
            color = DalbeniaSummit.textSecondary,
            fontSize = 14.sp,
        )
    }
}

// ══════════════════════════════════════════════════════════════════════════════
// Helpers
// ══════════════════════════════════════════════════════════════════════════════

/** Etiqueta legible de un evento de XP. */
private fun xpEventLabel(eventType: String): String = when (eventType) {
    "login.daily" -> "Recompensa diaria"
    "onboarding.completed" -> "Onboarding completado"
    "user.registered" -> "Bienvenida"
    "quiz.completed" -> "Quiz completado"
    "video.watched" -> "Video visto"
    "streak.bonus" -> "Bono de racha"
    "prestige" -> "Prestigio"
    else -> eventType
}

/** Etiqueta legible de un movimiento de AECoins. */
private fun coinTypeLabel(type: String): String = when (type) {
    "recharge" -> "Recarga"
    "purchase" -> "Compra"
    "reward" -> "Recompensa"
    "refund" -> "Reembolso"
    "adjustment" -> "Ajuste"
    "opening" -> "Apertura"
    else -> type
}

/** Fecha legible a partir de un RFC3339 ("2026-07-02T…" → "2026-07-02"). */
private fun dateOf(rfc3339: String): String {
    // substringBefore returns the whole string when there is no 'T', so an input with no time part
    // passes through unchanged.
    val d = rfc3339.substringBefore('T')
    // The blank check covers an empty input and an input that starts with 'T'. In both cases the
    // original string is returned instead of an empty date.
    return if (d.isNotBlank()) d else rfc3339
}
