/*
 * Renders a horizontally scrolling row of pill-shaped event tabs and reports taps through onSelect
 * with the tab's key. The caller owns selectedKey, and the row only reflects it. The selected
 * tab's index drives an automatic scroll, and each pill animates its background and text colours
 * between selected and unselected.
 */
package com.dalbenia.mobile.feature.home.components.eventos

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.domain.model.EventTab

/** Franja horizontal de pestañas; la seleccionada se resalta y se desplaza a la vista. */
@Composable
fun EventTabSlider(
    tabs: List<EventTab>,
    selectedKey: String,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val listState = rememberLazyListState()
    // indexOfFirst returns -1 when selectedKey matches no tab, and coerceAtLeast turns that into
    // 0, so the row scrolls to the first tab instead.
    val selectedIndex = tabs.indexOfFirst { it.key == selectedKey }.coerceAtLeast(0)
    // Si la pestaña seleccionada está fuera del viewport izquierdo, el usuario no debe tener que
    // deslizar manualmente para encontrarla.
    LaunchedEffect(selectedIndex) {
        // The effect reruns only when the index changes, so replacing the tabs while the index
        // stays the same does not scroll. The guard skips scrolling when there are no tabs.
        if (tabs.isNotEmpty()) listState.animateScrollToItem(selectedIndex)
    }

    LazyRow(
        state = listState,
        // Arranca alineado con el margen del resto de la página; al deslizar avanza edge-to-edge.
        contentPadding = PaddingValues(horizontal = 18.dp),
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp),
    ) {
        // Items are keyed by tab.key, and LazyRow requires these keys to be unique. A null
        // contentType puts every pill in one reuse pool.
        items(
            count = tabs.size,
            key = { tabs[it].key },
            contentType = { null },
        ) { index ->
            val tab = tabs[index]
            // Selection is matched by key, not by index, so an unknown selectedKey highlights no
            // tab even though the row scrolls to index 0.
            val selected = tab.key == selectedKey
            // Colores distintos para que la pestaña seleccionada se distinga claramente.
            val bg by animateColorAsState(
                targetValue = if (selected) DalbeniaSummit.primaryStrong else DalbeniaSummit.trackBg,
                animationSpec = tween(220),
                label = "tab-bg",
            )
            // This uses the same 220 ms tween as the background so both colours change together.
            val fg by animateColorAsState(
                targetValue = if (selected) Color.White else DalbeniaSummit.textSecondary,
                animationSpec = tween(220),
                label = "tab-fg",
            )

            // Modifier order matters here. The first padding is spacing outside the pill, clip
            // keeps the background and click ripple inside the fully rounded shape, and the last
            // padding sets the label's inner space.
            Text(
                text = tab.label,
                color = fg,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .padding(end = 8.dp)
                    .clip(RoundedCornerShape(999.dp))
                    .background(bg)
                    .clickable { onSelect(tab.key) }
                    .padding(horizontal = 18.dp, vertical = 9.dp),
            )
        }
    }
}
