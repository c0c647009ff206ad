/*
 * Draws the Android chat header actions: a round new-chat button and a dots button that opens a
 * dropdown of chat options. Both buttons come from the shared private round-icon helper, and each
 * menu row comes from a private option-row helper. The menu's open state lives only inside
 * ChatActionsGroup, and every row closes the menu before running its callback. GlassIconButton
 * puts the same round icon in a centred box, so callers only control its outer modifier.
 */
package com.dalbenia.mobile.feature.home.assistant

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.designsystem.DalbeniaSummit

import compose.icons.TablerIcons
import compose.icons.tablericons.Dots
import compose.icons.tablericons.InfoCircle
import compose.icons.tablericons.MessagePlus
import compose.icons.tablericons.Star
import compose.icons.tablericons.StarOff
import compose.icons.tablericons.Trash

// En Android no se usan sfSymbol ni edge; se dibuja siempre el icono vectorial.
@Composable
fun GlassIconButton(
    icon: ImageVector,
    sfSymbol: String,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    edge: Int,
) {
    // The caller's modifier sizes and places this outer box, while the circle inside always stays
    // 44 dp.
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        CircleIcon(icon, contentDescription, onClick)
    }
}

/** [+] Nuevo chat y [⋯] (Marcar con estrella / Acerca de / Eliminar). */
@Composable
fun ChatActionsGroup(
    title: String,
    starred: Boolean,
    canManage: Boolean,
    onNewChat: () -> Unit,
    onStar: () -> Unit,
    onDelete: () -> Unit,
    onAbout: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Plain remember keeps the open state only while this composable stays in composition. It is
    // not saved across configuration changes, so the menu starts closed again after one.
    var expanded by remember { mutableStateOf(false) }
    Row(
        modifier = modifier
            .padding(end = 26.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CircleIcon(TablerIcons.MessagePlus, "Nuevo chat", onNewChat)
        // Wrapping the dots button and the menu in one box anchors the dropdown to that button.
        // The 6 dp offset then drops the menu just below it.
        Box(contentAlignment = Alignment.TopStart) {
            CircleIcon(TablerIcons.Dots, "Opciones", onClick = { expanded = true })
            DropdownMenu(
                expanded = expanded,
                onDismissRequest = { expanded = false },
                offset = DpOffset(0.dp, 6.dp),
                shape = RoundedCornerShape(14.dp),
                containerColor = Color.White,
                tonalElevation = 0.dp,
                shadowElevation = 6.dp,
            ) {
                // Título del chat como encabezado (sin acción).
                if (title.isNotBlank()) {
                    Text(
                        title,
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                        color = DalbeniaSummit.textSecondary,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 2,
                    )
                    // The divider appears only with a non-blank title, so a blank title leaves no
                    // stray line at the top of the menu.
                    HorizontalDivider(color = DalbeniaSummit.border)
                }
                // Starring and deleting both depend on canManage, while the about row is always
                // shown. For example, with canManage false and a blank title, the menu holds only
                // the about row.
                if (canManage) {
                    // The starred flag picks both the icon and the label, so the row offers the
                    // opposite of the current state.
                    OptionItem(
                        icon = if (starred) TablerIcons.StarOff else TablerIcons.Star,
                        label = if (starred) "Quitar estrella" else "Marcar con estrella",
                        onClick = { expanded = false; onStar() },
                    )
                }
                OptionItem(
                    icon = TablerIcons.InfoCircle,
                    label = "Acerca de AECODITO",
                    onClick = { expanded = false; onAbout() },
                )
                if (canManage) {
                    OptionItem(
                        icon = TablerIcons.Trash,
                        label = "Eliminar",
                        tint = DalbeniaSummit.danger,
                        onClick = { expanded = false; onDelete() },
                    )
                }
            }
        }
    }
}

@Composable
private fun OptionItem(
    icon: ImageVector,
    label: String,
    tint: Color = DalbeniaSummit.textSecondary,
    onClick: () -> Unit,
) {
    // The label turns the danger colour only when tint equals the danger colour exactly. Any other
    // tint, including the default secondary colour, gives a primary-colour label, while the
    // leading icon always takes the tint as passed.
    DropdownMenuItem(
        text = {
            Text(
                label,
                color = if (tint == DalbeniaSummit.danger) DalbeniaSummit.danger else DalbeniaSummit.textPrimary,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
            )
        },
        onClick = onClick,
        leadingIcon = {
            Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = tint)
        },
    )
}

/** A round tappable icon on the surface colour, labelled with [contentDescription]. */
@Composable
private fun CircleIcon(icon: ImageVector, contentDescription: String, onClick: () -> Unit) {
    // The modifier order matters: it sizes to 44 dp, then clips to a circle, and only then draws
    // the background and adds the click. This keeps both the fill and the press ripple inside the
    // circle.
    Box(
        Modifier.size(44.dp).clip(CircleShape).background(DalbeniaSummit.surface).clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The 22 dp icon is half the circle's size and is centred by the box. Its
        // contentDescription is the only accessibility label the button gets.
        Icon(icon, contentDescription = contentDescription, modifier = Modifier.size(22.dp), tint = DalbeniaSummit.textPrimary)
    }
}
