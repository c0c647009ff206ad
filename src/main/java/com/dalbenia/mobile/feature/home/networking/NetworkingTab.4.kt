package com.dalbenia.mobile.feature.home.networking

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.feature.home.components.eventos.SpeakerAvatar

@Composable
private fun ProfileSection(
    state: NetworkingProfileUiState,
    test: NetworkingTestUiState,
    onProfile: (NetworkingProfileIntent) -> Unit,
    onPickCountry: () -> Unit,
    onOpenTest: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        if (state.loading) SkeletonRow(1)
        else {
            // Ya lo tengo → versión compacta (✓ completado + Editar). Editar → edición completa.
            var editing by remember { mutableStateOf(false) }
            // Runs only when saved changes, so edit mode closes on the false-to-true transition.
            // If saved is still true when editing reopens, it stays open until saved drops to
            // false and rises again.
            LaunchedEffect(state.saved) { if (state.saved) editing = false }
            if (state.published && !editing) {
                IdentityCompact(state, test.tags) { editing = true }
            } else {
                // This callback clears editing, but an unpublished profile still shows this card.
                ProfileCard(state, test.tags, onProfile, onPickCountry) { editing = false }
            }
            // Preferencias del test: se muestra siempre que haya preguntas.
            if (test.questions.isNotEmpty()) {
                PreferencesButton(test.questions.size, test.completeAnswered, onOpenTest)
            }
        }
    }
}

@Composable
private fun CardHeader(avatarUrl: String?, initials: String, title: String, subtitle: String, action: @Composable () -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
        SpeakerAvatar(initials, DalbeniaSummit.primaryStrong, avatarUrl, 52)
        // The weight takes the leftover width, so the avatar and action keep their size and long
        // text ellipsizes.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text(title, color = DalbeniaSummit.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (subtitle.isNotBlank()) Text(subtitle, color = DalbeniaSummit.textSecondary, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        action()
    }
}
