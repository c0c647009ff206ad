/*
 * Holds reusable composable lambdas for the networking tab's headers, loading placeholders and
 * empty state, created once as vals of a singleton object so callers share the same instances.
 * Lazy-list entries take a LazyItemScope receiver, while the shimmer block takes a ColumnScope
 * receiver and must be placed inside a Column.
 */
package com.dalbenia.mobile.feature.home.networking

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.feature.home.components.eventos.EventEmpty
import com.dalbenia.mobile.feature.home.components.loading.ShimmerBox

import compose.icons.TablerIcons
import compose.icons.tablericons.Users

// Shared composable lambdas used by the networking tab.
internal object ComposableSingletonsNetworkingTabKt {
    /**
     * Reads noTrailing, which is declared further down. This works because the property is
     * read only when the lambda runs, after the object has finished initializing, not while this
     * initializer executes.
     */
    val agendaHeader: @Composable LazyItemScope.() -> Unit = {
        SectionTitle("Sesiones", "Únete y coincide con quienes van", noTrailing)
    }

    // Empty trailing content for the sessions section title.
    val noTrailing: @Composable () -> Unit = { }

    /**
     * A 7 dp dot clipped to Chip and filled with the design system's strong primary color.
     */
    val primaryDot: @Composable () -> Unit = {
        Box(
            Modifier
                .size(7.dp)
                .clip(Chip)
                .background(DalbeniaSummit.primaryStrong)
        )
    }

    /**
     * Both the match and session skeletons render SkeletonRow, so changing that row changes the
     * loading look of both lists.
     */
    val matchSkeleton: @Composable LazyItemScope.() -> Unit = {
        SkeletonRow()
    }

    val sessionSkeleton: @Composable LazyItemScope.() -> Unit = {
        SkeletonRow()
    }

    /**
     * Empty state for when there are no matches, asking the user to complete their profile and
     * preferences, shown with the Users icon.
     */
    val matchEmpty: @Composable LazyItemScope.() -> Unit = {
        EventEmpty(
            "Aún no hay afines",
            "Completa tu perfil y tus preferencias para aparecer y ver coincidencias.",
            icon = TablerIcons.Users
        )
    }

    /**
     * Three shimmer bars separated by 10 dp spacers: a fixed 120 dp by 18 dp bar, one at 70% of
     * the available width, then a full-width 7 dp bar clipped to Chip.
     */
    val loadingShimmer: @Composable ColumnScope.() -> Unit = {
        ShimmerBox(
            Modifier
                .width(120.dp)
                .height(18.dp),
            RoundedCornerShape(8.dp)
        )
        Spacer(Modifier.height(10.dp))
        ShimmerBox(
            Modifier
                .fillMaxWidth(0.7f)
                .height(13.dp),
            RoundedCornerShape(6.dp)
        )
        Spacer(Modifier.height(10.dp))
        ShimmerBox(
            Modifier
                .fillMaxWidth()
                .height(7.dp),
            Chip
        )
    }
}
