package com.dalbenia.mobile.feature.home.networking

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalbenia.mobile.common.COUNTRIES
import com.dalbenia.mobile.common.flagEmoji
import com.dalbenia.mobile.designsystem.DalbeniaSummit

private val Card18 = RoundedCornerShape(18.dp)
private val Card14 = RoundedCornerShape(14.dp)

@Composable
private fun CountryButton(dialCode: String, enabled: Boolean, onClick: () -> Unit) {
    // The first COUNTRIES entry with this dial code wins, so codes shared by several countries
    // always show that entry's flag; no match yields null.
    val country = COUNTRIES.firstOrNull { it.dialCode == dialCode }
    // Clip comes before background and clickable so the fill and ripple follow the rounded shape;
    // padding comes last so the whole row stays tappable.
    Row(
        modifier = Modifier
            .height(64.dp)
            .clip(Card14)
            .background(DalbeniaSummit.surface)
            .border(1.5.dp, DalbeniaSummit.border, Card14)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Unknown or blank dial codes fall back to Peru (+51)
        Text(flagEmoji(country?.iso ?: "PE"), fontSize = 20.sp)
        // Only a blank code is replaced here, so an unknown non-blank code keeps its own text
        // beside the Peru flag.
        Text(dialCode.ifBlank { "+51" }, color = DalbeniaSummit.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        Text("▾", color = DalbeniaSummit.textFaint, fontSize = 12.sp)
    }
}

@Composable
private fun PreferencesButton(count: Int, isCompleted: Boolean, onOpen: () -> Unit) {
    val title = if (isCompleted) "Editar mis preferencias" else "✨ Mejora tus matches"
    // Count appears only while preferences are incomplete.
    val subtitle = if (isCompleted) "Ajusta tus respuestas cuando quieras" else "Responde $count preguntas de preferencias"
    val action = if (isCompleted) "Cambiar ▸" else "Responder ▸"

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(Card18)
            .background(DalbeniaSummit.primarySoft)
            .border(1.dp, DalbeniaSummit.borderStrong, Card18)
            .clickable(onClick = onOpen)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight takes the leftover width, pushing the action label to the row's end.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = DalbeniaSummit.primaryInk, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Text(subtitle, color = DalbeniaSummit.textSecondary, fontSize = 12.sp)
        }
        Text(action, color = DalbeniaSummit.primaryStrong, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}
