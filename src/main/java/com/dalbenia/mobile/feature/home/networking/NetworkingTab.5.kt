package com.dalbenia.mobile.feature.home.networking

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.modifier.summitCard
import com.dalbenia.mobile.domain.model.NetworkingTag
import com.dalbenia.mobile.feature.home.initialsOf
import compose.icons.TablerIcons
import compose.icons.tablericons.Pencil

private val Card20 = RoundedCornerShape(20.dp)

/** Botón circular del header (lápiz de edición, etc.). */
@Composable
private fun HeaderCircleButton(
    icon: ImageVector,
    tint: Color,
    bg: Color,
    desc: String,
    onClick: () -> Unit,
) {
    // Clip comes before background and clickable, so the fill and the press ripple stay inside the
    // 36dp circle.
    Box(
        modifier = Modifier
            .size(36.dp)
            .clip(CircleShape)
            .background(bg)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, desc, Modifier.size(18.dp), tint = tint)
    }
}

/** Tarjeta compacta del perfil en modo lectura: cabecera con avatar, nombre,
 *  headline y botón de edición, y debajo las etiquetas si hay alguna. */
@Composable
private fun IdentityCompact(profile: NetworkingProfileUiState, catalog: List<NetworkingTag>, onEdit: () -> Unit) {
    // A blank display name falls back to "Tu perfil", and that same text feeds both the initials
    // and the title.
    val name = profile.displayName.ifBlank { "Tu perfil" }
    // Shadow and card share Card20 so their corners match. Padding comes last, so it insets the
    // content inside the card.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(3.dp, Card20)
            .summitCard(Card20)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        CardHeader(
            profile.avatarUrl,
            initialsOf(name),
            name,
            profile.headline,
            {
                HeaderCircleButton(
                    TablerIcons.Pencil, DalbeniaSummit.primaryStrong, DalbeniaSummit.primarySoft,
                    "Editar", onEdit,
                )
            },
        )
        // With no tags the chip row is skipped entirely, so spacedBy adds no trailing 12dp gap
        // below the header.
        if (profile.tags.isNotEmpty()) TagChips(profile.tags, catalog)
    }
}
