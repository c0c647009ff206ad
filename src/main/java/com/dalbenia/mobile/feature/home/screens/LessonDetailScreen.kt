package com.dalbenia.mobile.feature.home.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.components.DalbeniaBrandBackdrop
import com.dalbenia.mobile.designsystem.components.DalbeniaButtonStyle
import com.dalbenia.mobile.designsystem.components.DalbeniaPrimaryButton
import com.dalbenia.mobile.designsystem.modifier.summitCard
import com.dalbenia.mobile.designsystem.rememberDisplayFontFamily
import com.dalbenia.mobile.domain.model.LessonDetail
import com.dalbenia.mobile.feature.home.components.ruta.formatClock

import compose.icons.TablerIcons
import compose.icons.tablericons.ChevronLeft

/**
 * Detalle de una lección: título, duración, resumen y puntos clave. "Ver video" abre la hoja de
 * videos y "Preguntar a AECODITO" el asistente; una lección bloqueada no ofrece video.
 */
@Composable
fun LessonDetailScreen(
    detail: LessonDetail,
    onClose: () -> Unit,
    onOpenVideos: () -> Unit,
    onOpenAssistant: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val statusTop = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    val navBottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    Box(modifier = modifier.fillMaxSize().background(DalbeniaSummit.bg)) {
        DalbeniaBrandBackdrop(Modifier.fillMaxSize())
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(start = 16.dp, end = 16.dp, top = statusTop + 12.dp, bottom = navBottom + 24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(38.dp)
                        .summitCard(RoundedCornerShape(12.dp))
                        .clickable(onClick = onClose),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(TablerIcons.ChevronLeft, contentDescription = "Volver", tint = DalbeniaSummit.textSecondary, modifier = Modifier.size(20.dp))
                }
                Spacer(Modifier.width(12.dp))
                Text(
                    "${detail.mediaLabel.take(40)} · ${formatClock(detail.durationSeconds)}",
                    color = DalbeniaSummit.primary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                )
            }
            Text(
                detail.title,
                color = DalbeniaSummit.textPrimary,
                fontSize = 25.sp,
                lineHeight = 29.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = rememberDisplayFontFamily(),
            )
            if (detail.summary.isNotBlank()) {
                Text(detail.summary, color = DalbeniaSummit.textSecondary, fontSize = 15.sp, lineHeight = 22.sp)
            }
            detail.keyPoints.forEach { point ->
                Text("•  $point", color = DalbeniaSummit.textPrimary, fontSize = 14.5.sp, lineHeight = 20.sp)
            }
            Spacer(Modifier.height(4.dp))
            if (detail.locked) {
                Text("Esta lección está bloqueada.", color = DalbeniaSummit.textFaint, fontSize = 14.sp)
            } else {
                DalbeniaPrimaryButton("Ver video", onClick = onOpenVideos, enabled = detail.videos.isNotEmpty())
            }
            DalbeniaPrimaryButton(
                "Preguntar a AECODITO",
                onClick = onOpenAssistant,
                style = DalbeniaButtonStyle.Solid(color = DalbeniaSummit.primaryStrong),
            )
        }
    }
}
