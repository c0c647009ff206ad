/*
 * Shows a Material3 modal bottom sheet that lists VIP perks and, when its call-to-action row is
 * tapped, opens a WhatsApp send link whose prefilled text names what the caller wants to unlock.
 * VipPaywallSheet takes the caller's reason and builds the message inside the click handler. It
 * runs the message through the private encode extension and hands the finished URI to the platform
 * UriHandler. Dismissal is reported only through onDismiss.
 */
package com.dalbenia.mobile.feature.home.components.ruta

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import compose.icons.TablerIcons
import compose.icons.tablericons.Atom
import compose.icons.tablericons.BrandWhatsapp
import compose.icons.tablericons.Certificate
import compose.icons.tablericons.Coin
import compose.icons.tablericons.Crown
import compose.icons.tablericons.Microphone
import compose.icons.tablericons.Route

/**
 * Paywall VIP — bottom sheet nativo (Material3 [ModalBottomSheet]).
 *
 * Muestra los beneficios VIP y canaliza la solicitud a WhatsApp: se abre un chat
 * con un mensaje prearmado que menciona qué se quiere desbloquear.
 */

private const val WHATSAPP = "https://api.whatsapp.com/send?phone=10000000000"

/**
 * Palette for the whole sheet: the gold tones frame the medal, badge, drag handle and call to
 * action, the purple pair styles the perk icons, and Navy and Navy2 form the background and the
 * button gradient.
 */
private val Navy = Color(0xFF171030)
private val Navy2 = Color(0xFF1D1442)
private val Gold = Color(0xFFF0CE80)
private val GoldLine = Color(0xFF4A3A12)
private val Ink2 = Color(0xFFCFC9EC)
private val Faint = Color(0xFFA49CCB)
private val PurpleSoft = Color(0x298C6BFF)
private val PurpleInk = Color(0xFFB7A8FF)

/**
 * Each entry supplies an icon, a title and a description, read as p.icon, p.title and p.desc by
 * the perk rows below; list order is display order from top to bottom.
 */
private val PERKS = listOf(
    Perk(TablerIcons.Route, "Toda tu ruta desbloqueada", "Acceso a los 4 hitos y futuros módulos"),
    Perk(TablerIcons.Atom, "Cápsulas avanzadas de IA", "Contenido premium, nuevas cada semana"),
    Perk(TablerIcons.Certificate, "Certificados verificables", "Avala tu progreso ante el mercado"),
    Perk(TablerIcons.Microphone, "Mentorías y eventos VIP", "Acceso prioritario y zonas exclusivas en el Summit"),
    Perk(TablerIcons.Coin, "NovaCoins ×2", "Gana el doble por cada acción"),
)

/**
 * [reason] es lo que se quiere desbloquear; se incluye en el mensaje de WhatsApp.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VipPaywallSheet(
    reason: String = "la ruta completa y los certificados del Summit 2026",
    onDismiss: () -> Unit,
) {
    // Read here during composition because the click lambda below is not composable and cannot
    // read composition locals itself; the handler is captured and used only when the button is
    // tapped.
    val uriHandler = LocalUriHandler.current
    // skipPartiallyExpanded: va directo al alto completo.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // onDismiss is passed straight through as the dismissal callback; the custom drag handle is a
    // 40 by 4 dp pill drawn in the gold line colour.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = Navy,
        dragHandle = {
            Box(
                Modifier
                    .padding(top = 10.dp)
                    .size(width = 40.dp, height = 4.dp)
                    .clip(CircleShape)
                    .background(GoldLine),
            )
        },
    ) {
        // navigationBarsPadding keeps the last element, the call to action, clear of the system
        // navigation bar; horizontal centring only positions each child, so the multi-line texts
        // below also set TextAlign.Center to centre their wrapped lines.
        Column(
            Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(start = 22.dp, top = 6.dp, end = 22.dp, bottom = 22.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Medalla
            Box(
                Modifier
                    .size(58.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(Color(0x24B8850F))
                    .border(1.dp, GoldLine, RoundedCornerShape(16.dp)),
                contentAlignment = Alignment.Center,
            ) {
                // The icon has a null content description, so accessibility services skip it, and
                // the badge text that follows names the screen instead.
                Icon(TablerIcons.Crown, null, Modifier.size(28.dp), tint = Gold)
            }
            Spacer(Modifier.height(14.dp))

            // clip comes before background and border so that both are drawn inside the pill
            // shape; the padding is applied last, so it sits inside the border.
            Text(
                "NOVALAB VIP",
                modifier = Modifier
                    .clip(CircleShape)
                    .background(Color(0x1FB8850F))
                    .border(1.dp, GoldLine, CircleShape)
                    .padding(horizontal = 12.dp, vertical = 5.dp),
                fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 2.sp,
                color = Gold,
            )
            Spacer(Modifier.height(14.dp))

            Text(
                "Lleva tu carrera al\nsiguiente nivel",
                textAlign = TextAlign.Center,
                fontSize = 22.sp, fontWeight = FontWeight.Bold, lineHeight = 27.sp,
                color = Color.White,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                "Tu curso de bienvenida es gratis. Hazte VIP y desbloquea toda la ruta, certificados y eventos.",
                textAlign = TextAlign.Center,
                fontSize = 13.5.sp, lineHeight = 19.sp, color = Ink2,
            )
            Spacer(Modifier.height(22.dp))

            // Beneficios
            PERKS.forEach { p ->
                Row(
                    Modifier.fillMaxWidth().padding(vertical = 7.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        Modifier.size(38.dp).clip(RoundedCornerShape(10.dp)).background(PurpleSoft),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Every perk icon gets the same size and tint, so the rows differ only in
                        // the icon, title and description taken from the list entry.
                        Icon(p.icon, null, Modifier.size(19.dp), tint = PurpleInk)
                    }
                    Spacer(Modifier.width(13.dp))
                    // weight(1f) gives the text column all the width left after the icon box, the
                    // spacer and the check mark, so a long title wraps instead of pushing the
                    // check mark off the row.
                    Column(Modifier.weight(1f)) {
                        Text(p.title, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                        Text(p.desc, color = Faint, fontSize = 12.sp, lineHeight = 15.sp)
                    }
                    Text("✓", color = Color(0xFF5FD08B), fontWeight = FontWeight.Bold, fontSize = 16.sp)
                }
            }
            Spacer(Modifier.height(20.dp))

            // CTA → abre el chat de WhatsApp con mensaje prearmado.
            Row(
                Modifier
                    .fillMaxWidth()
                    .height(54.dp)
                    .clip(RoundedCornerShape(15.dp))
                    .background(Brush.verticalGradient(listOf(Navy2, Navy)))
                    .border(1.dp, GoldLine, RoundedCornerShape(15.dp))
                    .clickable {
                        // With the default reason, the message ends in "desbloquear la ruta
                        // completa y los certificados del Summit 2026."; any reason is inserted
                        // verbatim just before the final period.
                        val msg = "Hola, quiero volverme VIP en NOVALAB para desbloquear $reason."
                        // The base URL already carries a query parameter, so text is joined with &
                        // rather than ?; for example "Hola, quiero" becomes text=Hola%2C%20quiero.
                        uriHandler.openUri("$WHATSAPP&text=${msg.encode()}")
                    },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(TablerIcons.BrandWhatsapp, null, Modifier.size(20.dp), tint = Gold)
                Spacer(Modifier.width(9.dp))
                Text("Hazte VIP", color = Gold, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * Codifica para la query de la URL solo un conjunto fijo de caracteres
 * (espacio, signos y algunas tildes); el resto se deja tal cual.
 */
private fun String.encode(): String = buildString {
    // Walks the string one character at a time, replacing each mapped character with its
    // percent-escaped form and copying every other character unchanged, so the output is never
    // shorter than the input.
    for (c in this@encode) {
        when {
            c == ' ' -> append("%20")
            c == ',' -> append("%2C")
            c == '?' -> append("%3F")
            // Non-ASCII characters expand to their UTF-8 bytes, one escape per byte: '¿' becomes
            // %C2%BF, two escapes for a single character.
            c == '¿' -> append("%C2%BF")
            c == '.' -> append("%2E")
            c == 'í' -> append("%C3%AD")
            c == 'ó' -> append("%C3%B3")
            // A newline is escaped as %0A, so a reason that spans several lines keeps its line
            // breaks in the prefilled message.
            c == '\n' -> append("%0A")
            else -> append(c)
        }
    }
}
