/*
 * Loading version of the Home top bar. The avatar already shows the real initials, while two 64 by
 * 32dp pill placeholders stand in for the stats.
 */
package com.dalbenia.mobile.feature.home.components.loading

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.feature.home.components.eventos.SpeakerAvatar

/** [com.dalbenia.mobile.feature.home.components.HomeTopBar] while loading: the real initials, shimmer stat pills. */
@Composable
fun HomeTopBarSkeleton(initials: String, modifier: Modifier = Modifier) {
    Row(modifier = modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        SpeakerAvatar(text = initials, color = DalbeniaSummit.primaryStrong, size = 54)
        // The weighted spacer takes all the free width, which pushes both pills to the right edge
        // at any screen width.
        Spacer(Modifier.weight(1f))
        ShimmerBox(Modifier.size(64.dp, 32.dp), RoundedCornerShape(999.dp))
        Spacer(Modifier.size(8.dp))
        ShimmerBox(Modifier.size(64.dp, 32.dp), RoundedCornerShape(999.dp))
    }
}
