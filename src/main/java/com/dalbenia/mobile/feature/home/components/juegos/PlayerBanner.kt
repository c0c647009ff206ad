/*
 * Draws a player summary card with a circular level badge, a level title, an animated XP bar with
 * a counter, and a row of pills for coins and streak. On first composition a flag turns true,
 * which moves the bar's fraction from 0 to player.xpProgress over 1000 ms after a 250 ms delay.
 * The XP counter is given the same 1000 and 250 values, so the number and the bar move together.
 * When the bar reaches its target, a pulse value changes the bar's alpha and vertical scale.
 */
package com.dalbenia.mobile.feature.home.components.juegos

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.designsystem.AeCoinPalette
import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.components.rememberAnimatedInt
import com.dalbenia.mobile.designsystem.modifier.summitCard
import com.dalbenia.mobile.feature.home.components.StatPill
import com.dalbenia.mobile.feature.home.components.rememberFinishPulse
import com.dalbenia.mobile.feature.home.state.PlayerStats

@Composable
fun PlayerBanner(player: PlayerStats, modifier: Modifier = Modifier) {
    // The first frame targets 0f, and LaunchedEffect(Unit) runs only once per entry into
    // composition, so the fill plays on entry and not on every recomposition. Because shown stays
    // true afterwards, a later xpProgress change animates straight from the current width.
    var shown by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { shown = true }

    val xpAnim by animateFloatAsState(
        targetValue = if (shown) player.xpProgress else 0f,
        animationSpec = tween(1000, delayMillis = 250, easing = FastOutSlowInEasing),
        label = "xp",
    )
    val animatedXp = rememberAnimatedInt(player.xp, 1000, 250)
    // For the pulse condition below, the 0.001f tolerance absorbs float rounding near the target.
    // The xpProgress > 0f guard matters because with xpProgress 0 the check would read 0 >= -0.001
    // and be true, which would pulse an empty bar.
    val animatedAecoins = rememberAnimatedInt(player.aecoins, 1000)
    // Pulses the XP bar once the animation has reached the target progress.
    val finishPulse = rememberFinishPulse(
        xpAnim >= player.xpProgress - 0.001f && player.xpProgress > 0f,
    )

    Column(
        modifier = modifier.fillMaxWidth().summitCard(RoundedCornerShape(20.dp)).padding(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier.size(56.dp).clip(CircleShape)
                    .background(Brush.linearGradient(LevelGradient)),
                contentAlignment = Alignment.Center,
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("NV", color = Color.White.copy(alpha = 0.85f), fontSize = 9.sp, fontWeight = FontWeight.Bold)
                    Text("${player.level}", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                }
            }
            Spacer(Modifier.width(14.dp))
            // weight(1f) gives this column the width that remains after the 56 dp badge and the 14
            // dp spacer.
            Column(modifier = Modifier.weight(1f)) {
                Text("Nivel ${player.level}", color = DalbeniaSummit.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                Box(
                    modifier = Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(999.dp)).background(DalbeniaSummit.trackBg),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The fill width is the animated fraction of the track, so xpAnim 0.4 covers
                    // 40% of it. The outer box clips with the same pill shape, which keeps the
                    // fill's ends rounded inside the track.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(xpAnim)
                            .height(8.dp)
                            .clip(RoundedCornerShape(999.dp))
                            .background(DalbeniaSummit.primary)
                            .graphicsLayer {
                                // At finishPulse 0 the bar sits at alpha 0.85 and scale 1; at 1 it
                                // reaches alpha 1.0 and is 6% taller. graphicsLayer applies both
                                // without a new layout pass.
                                alpha = 0.85f + 0.15f * finishPulse
                                scaleY = 1f + 0.06f * finishPulse
                            },
                    )
                }
                Spacer(Modifier.height(6.dp))
                // Only the current XP counts up; xpMax is shown as is.
                Text("$animatedXp / ${player.xpMax} XP", color = DalbeniaSummit.textSecondary, fontSize = 12.sp, fontWeight = FontWeight.Medium)
            }
        }
        Spacer(Modifier.height(14.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            StatPill("$animatedAecoins", AeCoinPalette.CoinSoft, AeCoinPalette.CoinInk) {
                Text("🪙", fontSize = 14.sp, color = AeCoinPalette.CoinInk, fontWeight = FontWeight.SemiBold)
            }
            // The streak shows the raw value, with no count-up like the coins get.
            StatPill("${player.streak}", StreakContainer, StreakInk) {
                Text("🔥", fontSize = 14.sp, color = StreakInk, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

private val LevelGradient = listOf(DalbeniaSummit.primary, DalbeniaSummit.secondary)
private val StreakContainer = Color(0xFFFFF1E6)
/**
 * Internal rather than private, so code elsewhere in this module can reuse this color.
 */
internal val StreakInk = Color(0xFFE07A1F)
