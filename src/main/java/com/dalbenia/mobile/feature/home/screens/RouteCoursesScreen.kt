/*
 * Shows every course for one title as a full-screen scrolling list under a header with a back
 * button, or placeholder cards while the first load is still pending. Courses come in as a list of
 * SummitBlock, and user actions go back out through two callbacks: onBack from the header button,
 * and onOpenCourse with the tapped block's id. The screen keeps no state of its own, so the caller
 * decides both the list and the loading flag on each recomposition.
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.LocalUiScale
import com.dalbenia.mobile.designsystem.components.DalbeniaBrandBackdrop
import com.dalbenia.mobile.designsystem.modifier.summitCard
import com.dalbenia.mobile.designsystem.rememberDisplayFontFamily
import com.dalbenia.mobile.domain.model.SummitBlock
import com.dalbenia.mobile.feature.home.components.loading.ProvideShimmer
import com.dalbenia.mobile.feature.home.components.ruta.ClusterCard

import compose.icons.TablerIcons
import compose.icons.tablericons.ChevronLeft

/**
 * Pantalla "Todos los cursos" de una universidad.
 *
 * Header con back + eyebrow "CURSOS" + título de la universidad, y debajo la lista completa de
 * cursos en una `LazyColumn` de altura completa. Al tocar un curso se llama a `onOpenCourse` con
 * su id. `loading && courses.isEmpty()` muestra la skeleton.
 */
@Composable
fun RouteCoursesScreen(
    title: String,
    courses: List<SummitBlock>,
    loading: Boolean,
    onBack: () -> Unit,
    onOpenCourse: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The status bar height is added to the header's top padding so the header sits below it; for
    // example, a 24dp inset gives 36dp of top padding.
    val statusTop = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    // The navigation bar height is added to the list's bottom content padding, so the last card
    // can scroll fully above that bar instead of ending under it.
    val bottomInset = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    // The scale only multiplies the title's font size and line height; the eyebrow text and letter
    // spacing stay fixed. For example, a scale of 1.25 gives a 30sp title on a 35sp line height.
    val scale = LocalUiScale.current
    Box(
        modifier = modifier.fillMaxSize().background(DalbeniaSummit.bg),
        contentAlignment = Alignment.TopStart,
    ) {
        // The backdrop is the first child of the Box, so it draws beneath the header and list that
        // follow.
        DalbeniaBrandBackdrop(Modifier.fillMaxSize())
        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, end = 16.dp, top = statusTop + 12.dp, bottom = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The whole 38dp rounded square is the tap target for onBack, not just the 20dp
                // icon inside it.
                Box(
                    modifier = Modifier
                        .size(38.dp)
                        .summitCard(RoundedCornerShape(12.dp))
                        .clickable(onClick = onBack),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        TablerIcons.ChevronLeft,
                        contentDescription = "Volver",
                        tint = DalbeniaSummit.textSecondary,
                        modifier = Modifier.size(20.dp),
                    )
                }
                Spacer(Modifier.width(12.dp))
                // weight(1f) gives the title column the width left after the 38dp button and 12dp
                // spacer, so a long title wraps instead of pushing off screen.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        "CURSOS",
                        color = DalbeniaSummit.primary,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 1.8.sp,
                    )
                    Spacer(Modifier.height(3.dp))
                    Text(
                        title,
                        color = DalbeniaSummit.textPrimary,
                        fontSize = 24.sp * scale,
                        fontWeight = FontWeight.Bold,
                        fontFamily = rememberDisplayFontFamily(),
                        lineHeight = 28.sp * scale,
                        letterSpacing = (-0.4).sp,
                    )
                }
            }

            when {
                // The skeleton appears only when loading and no courses are present yet, so a
                // reload keeps the existing cards on screen. When loading is false and the list is
                // empty, an empty LazyColumn renders with no message.
                loading && courses.isEmpty() -> CoursesSkeleton()
                else -> LazyColumn(
                    modifier = Modifier.fillMaxWidth(),
                    contentPadding = PaddingValues(
                        start = 18.dp,
                        top = 12.dp,
                        end = 18.dp,
                        bottom = bottomInset + 28.dp,
                    ),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    // Keying each item by id keeps its identity stable when the list changes;
                    // LazyColumn requires these keys to be unique, so duplicate ids make it throw.
                    // Every card is drawn with active set to false.
                    items(courses, key = { it.id }) { cluster ->
                        ClusterCard(
                            block = cluster,
                            active = false,
                            onClick = { onOpenCourse(cluster.id) },
                        )
                    }
                }
            }
        }
    }
}

/** Skeleton con el host compartido de loading. */
@Composable
private fun CoursesSkeleton() {
    // The padding of 18dp horizontal and 12dp vertical, plus the 14dp spacing, match the list's
    // content padding, so the layout doesn't jump when real cards replace the placeholders.
    ProvideShimmer {
        Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = 18.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // Three placeholders are always shown, whatever number of courses eventually arrives.
            ClusterCardSkeleton()
            ClusterCardSkeleton()
            ClusterCardSkeleton()
        }
    }
}
