/*
 * Shows a lesson's videos in a blurred sheet: one embedded player for the selected video, a
 * tappable list of all the videos, and a button to the assistant. The only local state is which
 * video is playing. Tapping a row replaces it, and the player is rebuilt from vimeoEmbedUrl of
 * that video's id.
 */
package com.dalbenia.mobile.feature.home.components.ruta

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.components.DalbeniaPrimaryButton
import com.dalbenia.mobile.designsystem.components.sheet.DalbeniaBlurSheet
import com.dalbenia.mobile.domain.model.LessonVideo
import com.dalbenia.mobile.feature.home.screens.VimeoPlayerWebView
import com.dalbenia.mobile.feature.home.screens.vimeoEmbedUrl

import dev.chrisbanes.haze.HazeState

/**
 * Hoja de videos de la lección: reproduce el video elegido (Vimeo, por su id o URL) y lista los
 * demás. "Preguntar a AECODITO" cierra la hoja y abre el asistente.
 */
@Composable
fun LessonVideosSheet(
    videos: List<LessonVideo>,
    hazeState: HazeState,
    openAssistant: () -> Unit,
    onClose: () -> Unit,
) {
    // The state is keyed on videos, so a list that is not equal to the previous one resets the
    // selection to its first entry. An empty list gives null: no player is drawn, and only the
    // title and the button remain.
    var playing by remember(videos) { mutableStateOf(videos.firstOrNull()) }
    DalbeniaBlurSheet(hazeState = hazeState, onDismiss = onClose) { close ->
        Column(
            modifier = Modifier.fillMaxWidth().padding(start = 18.dp, end = 18.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("Videos de la lección", color = DalbeniaSummit.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            playing?.let { video ->
                VimeoPlayerWebView(
                    url = vimeoEmbedUrl(video.id),
                    modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f).clip(RoundedCornerShape(14.dp)),
                )
            }
            // The playing row is found with ==, so equal entries in the list are all highlighted,
            // and tapping any of them selects the same video.
            videos.forEach { video ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (video == playing) DalbeniaSummit.primarySoft else DalbeniaSummit.surface)
                        .clickable { playing = video }
                        .padding(12.dp),
                ) {
                    Text(video.title, Modifier.weight(1f), color = DalbeniaSummit.textPrimary, fontSize = 15.sp)
                    Text(formatClock(video.durationSeconds), color = DalbeniaSummit.textFaint, fontSize = 13.sp)
                }
            }
            // openAssistant runs first, then close, the function the sheet hands to this content.
            DalbeniaPrimaryButton("Preguntar a AECODITO", onClick = { openAssistant(); close() })
        }
    }
}
