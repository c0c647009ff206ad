package com.dalbenia.mobile.feature.home.components.eventos

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex

import com.dalbenia.mobile.designsystem.DalbeniaSummit

/**
 * Avatares apilados con ring. Cada chip lleva [StackAvatar.initials] + [StackAvatar.color]
 * pre-resueltos. Si hay más de [maxVisible], se añade un chip `+N` en gris neutro.
 * Overlap negativo vía spacedBy(-overlap).
 */
@Composable
fun AvatarStack(
    avatars: List<StackAvatar>,
    modifier: Modifier = Modifier,
    avatarSize: Dp = 32.dp,
    maxVisible: Int = 3,
    overlap: Dp = 11.dp,
    ring: Color = DalbeniaSummit.surface,
    ringWidth: Dp = 2.dp,
) {
    if (avatars.isEmpty()) return
    val visible = avatars.take(maxVisible)
    // Example: 5 avatars with maxVisible 3 give extra 2, shown as "+2". A negative maxVisible
    // makes take throw.
    val extra = avatars.size - visible.size
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(-overlap),
        verticalAlignment = Alignment.Top,
    ) {
        visible.forEachIndexed { index, avatar ->
            AvatarBubble(
                text = avatar.initials,
                color = avatar.color,
                size = avatarSize,
                ring = ring,
                ringWidth = ringWidth,
                // zIndex decreciente para que el primer chip quede encima.
                modifier = Modifier.zIndex((visible.size - index).toFloat()),
            )
        }
        if (extra > 0) {
            // With no zIndex this chip stays at 0, below the avatars, so the last avatar covers
            // its edge.
            AvatarBubble(
                text = "+$extra",
                color = DalbeniaSummit.textFaint,
                size = avatarSize,
                ring = ring,
                ringWidth = ringWidth,
            )
        }
    }
}

@Composable
private fun AvatarBubble(
    text: String,
    color: Color,
    size: Dp,
    ring: Color,
    ringWidth: Dp,
    modifier: Modifier = Modifier,
) {
    // The ring is the outer background showing through the padding, so background has to come
    // before padding.
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(ring)         // ring = color de fondo rodeado por padding
            .padding(ringWidth)
            .clip(CircleShape)
            .background(color),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = Color.White,
            fontSize = (size.value * 0.36f).sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )
    }
}

/**
 * Paleta determinista para avatares: suma de los caracteres del seed mod |paleta|.
 * Un mismo nombre siempre cae en el mismo color.
 */
private val AVATAR_COLORS = listOf(
    Color(0xFF6366F1), Color(0xFF2563EB), Color(0xFF0D9488),
    Color(0xFFDB2777), Color(0xFFD97706), Color(0xFF7C3AED),
)

fun avatarColorFor(seed: String): Color {
    // Example: "AB" sums to 65 + 66 = 131, and 131 % 6 = 5, which picks the last color.
    val hash = seed.fold(0) { acc, c -> acc + c.code }
    // The sum of character codes can wrap to a negative Int on long seeds; adding the size before
    // the second modulo keeps the index in 0..5.
    return AVATAR_COLORS[((hash % AVATAR_COLORS.size) + AVATAR_COLORS.size) % AVATAR_COLORS.size]
}

/**
 * Etiqueta "Nombre +N": con un solo nombre lo devuelve completo; con varios, el primer nombre
 * del primero de la lista más la cantidad restante.
 */
fun speakerLabel(names: List<String>): String {
    if (names.isEmpty()) return ""
    if (names.size == 1) return names.first()
    // A first name that starts with a space splits into an empty first word, so the whole first
    // name is used instead. Example: ["Ana Ruiz", "Luis"] gives "Ana +1".
    val first = names.first().split(' ').firstOrNull()?.ifBlank { names.first() } ?: names.first()
    return "$first +${names.size - 1}"
}
