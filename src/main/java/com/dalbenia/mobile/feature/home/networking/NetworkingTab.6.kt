package com.dalbenia.mobile.feature.home.networking

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.components.DalbeniaButtonStyle
import com.dalbenia.mobile.designsystem.components.DalbeniaOutlinedField
import com.dalbenia.mobile.designsystem.components.DalbeniaPrimaryButton
import com.dalbenia.mobile.designsystem.modifier.summitCard
import com.dalbenia.mobile.domain.model.NetworkingTag
import com.dalbenia.mobile.feature.home.initialsOf
import compose.icons.TablerIcons
import compose.icons.tablericons.X

/** Forma de tarjeta con esquinas redondeadas de 20dp. */
private val Card20 = RoundedCornerShape(20.dp)

// ============================== Tarjeta de perfil ===========================

@Composable
private fun ProfileCard(
    state: NetworkingProfileUiState,
    tagCatalog: List<NetworkingTag>,
    onIntent: (NetworkingProfileIntent) -> Unit,
    onPickCountry: () -> Unit,
    onClose: () -> Unit,
) {
    // A blank or whitespace-only name falls back to "Tú", so initialsOf never gets an empty name
    // and the header always has initials.
    val name = state.displayName.ifBlank { "Tú" }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(elevation = 3.dp, shape = Card20, clip = false)
            .summitCard(Card20)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Cabecera con cerrar (solo si ya está publicada).
        CardHeader(
            avatarUrl = state.avatarUrl,
            initials = initialsOf(name),
            title = "Tu tarjeta de networking",
            subtitle = "Compártela con la red del evento",
        ) {
            // The close button appears only once the profile is published, so before the first
            // publish the card can't be dismissed from here.
            if (state.published) {
                HeaderCircleButton(
                    icon = TablerIcons.X,
                    description = "Cerrar",
                    tint = DalbeniaSummit.textSecondary,
                    background = DalbeniaSummit.trackBg,
                    onClick = onClose,
                )
            }
        }

        // Headline con contador "n/80".
        DalbeniaOutlinedField(
            value = state.headline,
            onValueChange = { if (it.length <= 80) onIntent(NetworkingProfileIntent.EditHeadline(it)) },
            label = "Arquitecto · siglas de tu universidad",
            enabled = !state.saving,
            trailing = {
                Text(
                    "${state.headline.length}/80",
                    color = DalbeniaSummit.textFaint, fontSize = 11.sp,
                )
            },
        )

        // LinkedIn — URL libre.
        DalbeniaOutlinedField(
            value = state.linkedinUrl,
            onValueChange = { onIntent(NetworkingProfileIntent.EditLinkedinUrl(it)) },
            label = "linkedin.com/in/tu-perfil",
            enabled = !state.saving,
            error = state.linkedinError,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
        )

        // Celular — fila código de país + número nacional.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Picking a country goes through onPickCountry, not onIntent, so the code changes only
            // after the caller updates state.phoneCountryCode.
            CountryButton(
                iso = state.phoneCountryCode,
                enabled = !state.saving,
                onClick = onPickCountry,
            )
            // weight(1f) gives the number field whatever width the country button leaves. Like
            // every input, it is disabled while saving, so values can't change mid-save.
            DalbeniaOutlinedField(
                value = state.phoneNational,
                onValueChange = { onIntent(NetworkingProfileIntent.EditPhoneNational(it)) },
                label = "Celular",
                modifier = Modifier.weight(1f),
                enabled = !state.saving,
                error = state.phoneError,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            )
        }

        // Toggle "Visible en el match".
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) makes the label column take the free width, which pushes the switch to
            // the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text("Visible en el match", color = DalbeniaSummit.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                Text(
                    "Otros asistentes podrán descubrirte", color = DalbeniaSummit.textSecondary, fontSize = 12.sp,
                )
            }
            // checked always comes from state.discoverable, so the switch only moves after
            // ToggleDiscoverable updates the state.
            Switch(
                checked = state.discoverable,
                onCheckedChange = { onIntent(NetworkingProfileIntent.ToggleDiscoverable(it)) },
                enabled = !state.saving,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Color.White,
                    checkedTrackColor = DalbeniaSummit.primaryStrong,
                    uncheckedTrackColor = DalbeniaSummit.trackBg,
                ),
            )
        }

        // Tags elegidos.
        if (state.tags.isNotEmpty()) {
            // Tags are shown here but not edited. With an empty list nothing is drawn at all, not
            // even an empty chip row.
            TagChips(tags = state.tags, catalog = tagCatalog, readOnly = true)
        }

        // Publicar en la red.
        DalbeniaPrimaryButton(
            text = "Publicar en la red",
            onClick = { onIntent(NetworkingProfileIntent.Save) },
            enabled = state.canSave,
            loading = state.saving,
            style = DalbeniaButtonStyle.SolidPill,
            modifier = Modifier.fillMaxWidth(),
        )

        // The error shows whenever saveFailed is set, apart from saving. Whether the button can be
        // pressed again depends only on canSave.
        if (state.saveFailed) {
            Text("No se pudo guardar. Inténtalo de nuevo.", color = DalbeniaSummit.accent, fontSize = 12.sp)
        }
    }
}
