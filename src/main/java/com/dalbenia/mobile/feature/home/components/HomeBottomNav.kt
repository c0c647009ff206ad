/*
 * Draws the home screen's bottom navigation bar: a row of HomeTab items followed by an assistant
 * item, all of which report taps through callbacks. HomeBottomNav holds no selection state of its
 * own. It gets the current tab and the assistant flag from its caller and passes each item a
 * selected or active flag. On first composition the whole bar springs up from below its resting
 * place, and each item runs its own entrance through cascadeProgress with a delay that grows by
 * position. AecoditoAura draws a gradient ring behind the assistant image that spins and pulses
 * while inactive and stays still while active.
 */
package com.dalbenia.mobile.feature.home.components

import solmelia.core.designsystem.generated.resources.Res
import solmelia.core.designsystem.generated.resources.aecodito
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.components.bornIn
import com.dalbenia.mobile.designsystem.components.cascadeProgress
import com.dalbenia.mobile.feature.home.state.HomeTab
import compose.icons.TablerIcons
import compose.icons.tablericons.Calendar
import compose.icons.tablericons.DeviceGamepad
import compose.icons.tablericons.Home
import compose.icons.tablericons.Route
import org.jetbrains.compose.resources.painterResource

/**
 * The assistant image is drawn 2.6 times larger than its 28dp circle (about 72.8dp), and the
 * circle's clip hides everything outside it; this works together with the 13dp downward shift in
 * AecoditoNavItem.
 */
private const val HEAD_ZOOM = 2.6f
/**
 * Every item in this bar passes the same key to cascadeProgress, and only the delay differs
 * between them.
 */
private const val NAV_CASCADE_KEY = "home-nav"

/**
 * This is the height of the tab row only. The bar's full height adds the navigation-bar inset, so
 * a 24dp inset gives 88dp.
 */
val HomeBottomBarHeight = 64.dp

private val BarShape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp)

/**
 * The gradient begins and ends on the same colour, so the sweep gradient has no visible seam where
 * 360° meets 0°.
 */
private val AuraGradient = listOf(
    DalbeniaSummit.primaryStrong,
    DalbeniaSummit.primary,
    DalbeniaSummit.secondary,
    Color(0xFFB14CFF),
    DalbeniaSummit.primaryStrong,
)

/**
 * The when is exhaustive over HomeTab, so adding a tab needs a branch here. Juegos gets an icon
 * even though HomeBottomNav leaves it out of the bar.
 */
private fun iconFor(tab: HomeTab): ImageVector = when (tab) {
    HomeTab.Inicio -> TablerIcons.Home
    HomeTab.Ruta -> TablerIcons.Route
    HomeTab.Eventos -> TablerIcons.Calendar
    HomeTab.Juegos -> TablerIcons.DeviceGamepad
}

@Composable
fun HomeBottomNav(
    current: HomeTab,
    onSelect: (HomeTab) -> Unit,
    onOpenAssistant: () -> Unit,
    assistantActive: Boolean,
    modifier: Modifier = Modifier,
) {
    // The inset sets both the bottom padding and the slide-in distance below.
    val bottomPadding = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()

    // remember keeps the Animatable across recompositions, and LaunchedEffect(Unit) runs the
    // spring only once per entry into composition, so selecting another tab does not replay the
    // entrance.
    val bornIn = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        bornIn.animateTo(1f, spring(dampingRatio = 0.78f, stiffness = 200f))
    }

    // At bornIn 0 the bar is shifted down by the row height plus the inset, and at 1 it sits in
    // place. The clip comes after the layer so the rounded top moves with it. The padding is
    // inside the background, so the surface colour also fills the area behind the system
    // navigation bar.
    Column(
        modifier = modifier
            .fillMaxWidth()
            // Slides the bar up from below the screen edge while the entrance runs.
            .graphicsLayer { translationY = (1f - bornIn.value) * (HomeBottomBarHeight + bottomPadding).toPx() }
            .clip(BarShape)
            .background(DalbeniaSummit.surface)
            .padding(bottom = bottomPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(HomeBottomBarHeight),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Tabs keep the enum's declaration order without Juegos. With weight(1f) on every
            // child, each of the remaining tabs and the assistant item gets an equal share of the
            // width.
            val orderedTabs = HomeTab.entries.filter { it != HomeTab.Juegos }
            // The delays step by 70ms: 120, 190 and 260ms for three tabs.
            orderedTabs.forEachIndexed { i, tab ->
                NavItem(
                    tab = tab,
                    selected = tab == current,
                    cascade = cascadeProgress(NAV_CASCADE_KEY, delayMs = 120 + i * 70),
                    onClick = { onSelect(tab) },
                    modifier = Modifier.weight(1f),
                )
            }

            // The delay continues the same sequence from orderedTabs.size, so the assistant always
            // enters after the last tab (330ms with three tabs).
            AecoditoNavItem(
                active = assistantActive,
                cascade = cascadeProgress(NAV_CASCADE_KEY, delayMs = 120 + orderedTabs.size * 70),
                onClick = onOpenAssistant,
                modifier = Modifier.weight(1f),
            )
        }
    }
}

@Composable
private fun NavItem(
    tab: HomeTab,
    selected: Boolean,
    cascade: Float,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val primary = DalbeniaSummit.primaryStrong
    val tint = if (selected) primary else DalbeniaSummit.textFaint
    // The selected icon grows to 1.1x through graphicsLayer, which leaves the layout size at 24dp.
    val iconScale by animateFloatAsState(if (selected) 1.1f else 1f, label = "nav-icon")
    // At 0dp the indicator is invisible but still 3dp tall, so the icon keeps the same vertical
    // position whether or not the tab is selected.
    val indicatorWidth by animateDpAsState(
        targetValue = if (selected) 18.dp else 0.dp,
        label = "nav-indicator",
    )
    val interaction = remember { MutableInteractionSource() }
    // indication = null turns off the ripple, and the whole column height is the touch target.
    Column(
        modifier = modifier
            .fillMaxHeight()
            .clickable(interactionSource = interaction, indication = null, onClick = onClick)
            .bornIn(cascade),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A 999dp corner radius is larger than half of any size used here, so the indicator always
        // has fully round ends.
        Box(
            Modifier
                .size(indicatorWidth, 3.dp)
                .clip(RoundedCornerShape(999.dp))
                .background(primary),
        )
        Spacer(Modifier.height(7.dp))
        Icon(
            imageVector = iconFor(tab),
            contentDescription = tab.label,
            tint = tint,
            modifier = Modifier
                .size(24.dp)
                .graphicsLayer { scaleX = iconScale; scaleY = iconScale },
        )
        Spacer(Modifier.height(3.dp))
        Text(
            text = tab.label,
            color = tint,
            fontSize = 11.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
        )
    }
}

@Composable
private fun AecoditoNavItem(
    active: Boolean,
    cascade: Float,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val primary = DalbeniaSummit.primaryStrong
    val tint = if (active) primary else DalbeniaSummit.textFaint
    val indicatorWidth by animateDpAsState(
        targetValue = if (active) 18.dp else 0.dp,
        label = "aeco-indicator",
    )
    val interaction = remember { MutableInteractionSource() }
    // pop starts at 0.4 scale and springs to 1. With a damping ratio of 0.5 it overshoots past 1
    // before settling. This runs at first composition, separately from the cascade delay.
    val pop = remember { Animatable(0.4f) }
    LaunchedEffect(Unit) { pop.animateTo(1f, spring(dampingRatio = 0.5f, stiffness = 200f)) }

    Column(
        modifier = modifier
            .fillMaxHeight()
            .clickable(interactionSource = interaction, indication = null, onClick = onClick)
            .bornIn(cascade),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            Modifier
                .size(indicatorWidth, 3.dp)
                .clip(RoundedCornerShape(999.dp))
                .background(primary),
        )
        Spacer(Modifier.height(5.dp))
        // The 32dp box stacks the 32dp aura under a 28dp surface-coloured circle, which leaves a
        // 2dp gradient ring visible around the image.
        Box(
            modifier = Modifier
                .size(32.dp)
                .graphicsLayer { scaleX = pop.value; scaleY = pop.value },
            contentAlignment = Alignment.Center,
        ) {
            AecoditoAura(active = active)
            Box(
                modifier = Modifier
                    .size(28.dp)
                    .clip(CircleShape)
                    .background(DalbeniaSummit.surface),
                contentAlignment = Alignment.TopStart,
            ) {
                // Crop first fills the 28dp circle. The layer then scales the result about its
                // centre and shifts it down, and the parent's circular clip cuts it back to 28dp.
                Image(
                    painter = painterResource(Res.drawable.aecodito),
                    contentDescription = "AECODITO",
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .fillMaxSize()
                        .graphicsLayer {
                            scaleX = HEAD_ZOOM
                            scaleY = HEAD_ZOOM
                            // The downward shift brings the upper part of the scaled image into
                            // the visible circle.
                            translationY = 13.dp.toPx()
                        },
                )
            }
        }
        Spacer(Modifier.height(3.dp))
        // The label is fixed text and matches the image's contentDescription.
        Text(
            text = "AECODITO",
            color = tint,
            fontSize = 11.sp,
            fontWeight = if (active) FontWeight.Bold else FontWeight.Medium,
        )
    }
}

@Composable
private fun AecoditoAura(active: Boolean) {
    // When active changes, the aura's alpha animates between 0.5 and 0.9, and the value carries
    // over as the branch below switches.
    val targetAlpha = if (active) 0.9f else 0.5f
    val alpha by animateFloatAsState(targetAlpha, label = "aura-alpha")

    // Each branch composes different calls, so leaving the inactive branch drops the infinite
    // transition. When the item becomes inactive again, rotation restarts at 0 and pulse at 1.
    if (active) {
        Box(
            modifier = Modifier
                .size(32.dp)
                .graphicsLayer { this.alpha = alpha }
                .clip(CircleShape)
                .background(Brush.sweepGradient(AuraGradient)),
        )
    } else {
        // Rotation makes a full linear turn every 4200ms and then jumps back to 0, which looks
        // seamless at 360°. Pulse goes 1 to 1.12 over 1800ms and back, a 3600ms cycle.
        val transition = rememberInfiniteTransition(label = "aecodito-aura")
        val rotation by transition.animateFloat(
            initialValue = 0f,
            targetValue = 360f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 4200, easing = LinearEasing),
                repeatMode = RepeatMode.Restart,
            ),
            label = "aura-rotate",
        )
        val pulse by transition.animateFloat(
            initialValue = 1f,
            targetValue = 1.12f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 1800, easing = LinearEasing),
                repeatMode = RepeatMode.Reverse,
            ),
            label = "aura-breathe",
        )
        // At a pulse of 1.12 the ring draws about 35.8dp wide, past its 32dp box. graphicsLayer
        // scales only the drawing, not the layout. The clip sits inside the layer, so rotation
        // turns the gradient colours around the circle.
        Box(
            modifier = Modifier
                .size(32.dp)
                .graphicsLayer {
                    rotationZ = rotation
                    scaleX = pulse
                    scaleY = pulse
                    this.alpha = alpha
                }
                .clip(CircleShape)
                .background(Brush.sweepGradient(AuraGradient)),
        )
    }
}
