package com.dalbenia.mobile.feature.home.components.eventos.people

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.feature.home.components.eventos.EventSearchField

import compose.icons.TablerIcons
import compose.icons.tablericons.AdjustmentsHorizontal

/** Búsqueda de personas y botón de filtros; el botón lleva el número de filtros activos. */
@Composable
fun PeopleFilterBar(
    query: String,
    onQueryChange: (String) -> Unit,
    onOpenFilters: () -> Unit,
    activeCount: Int,
    searchPlaceholder: String,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        EventSearchField(
            query = query,
            onQuery = onQueryChange,
            placeholder = searchPlaceholder,
            modifier = Modifier.weight(1f),
        )
        val active = activeCount > 0
        Box(
            modifier = Modifier
                .size(46.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(if (active) DalbeniaSummit.primaryStrong else DalbeniaSummit.surface)
                .clickable(onClick = onOpenFilters),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                TablerIcons.AdjustmentsHorizontal,
                contentDescription = "Filtros",
                tint = if (active) Color.White else DalbeniaSummit.textPrimary,
                modifier = Modifier.size(20.dp),
            )
            if (active) {
                Text(
                    text = activeCount.toString(),
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(4.dp)
                        .clip(CircleShape)
                        .background(DalbeniaSummit.accent)
                        .padding(horizontal = 5.dp),
                    color = Color.White,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}
