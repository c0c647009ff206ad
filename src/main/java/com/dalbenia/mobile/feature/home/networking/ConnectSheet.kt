/*
 * Contact sheet for one person. It lists whichever of phone and LinkedIn was filled in and hands a
 * tap on either to the system URI handler. Dismissing the sheet calls onDone, while the "Listo"
 * button uses the close function the sheet provides.
 */
package com.dalbenia.mobile.feature.home.networking

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.components.DalbeniaButtonStyle
import com.dalbenia.mobile.designsystem.components.DalbeniaPrimaryButton
import com.dalbenia.mobile.designsystem.components.sheet.DalbeniaBlurSheet
import dev.chrisbanes.haze.HazeState

/**
 * Hoja "Conectar": el celular (solo dígitos, con su código de país) y el LinkedIn de la persona;
 * tocar uno lo abre (WhatsApp o el perfil). No hay solicitud de conexión en el servidor.
 */
@Composable
fun ConnectSheet(name: String, phoneFull: String, linkedinUrl: String, haze: HazeState, onDone: () -> Unit) {
    // The handler is read here, during composition, because a CompositionLocal cannot be read from
    // inside the click lambdas.
    val uri = LocalUriHandler.current
    DalbeniaBlurSheet(hazeState = haze, onDismiss = onDone, containerColor = DalbeniaSummit.surface) { close ->
        Column(Modifier.fillMaxWidth().padding(20.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            Text("Conecta con $name", color = DalbeniaSummit.textPrimary, fontSize = 19.sp, fontWeight = FontWeight.Bold)
            // Lo que la persona no publicó no se muestra.
            if (phoneFull.isNotBlank()) ContactRow("WhatsApp", "+$phoneFull") { uri.openUri("https://wa.me/$phoneFull") }
            // The LinkedIn value goes to openUri exactly as stored. The phone above is shown with
            // a leading +, but its wa.me link uses the digits as given.
            if (linkedinUrl.isNotBlank()) ContactRow("LinkedIn", linkedinUrl) { uri.openUri(linkedinUrl) }
            DalbeniaPrimaryButton("Listo", onClick = close, style = DalbeniaButtonStyle.SolidPill, modifier = Modifier.fillMaxWidth())
        }
    }
}

/**
 * The whole column, label over value, is the touch target for one contact.
 */
@Composable
private fun ContactRow(label: String, value: String, onOpen: () -> Unit) {
    Column(Modifier.fillMaxWidth().clickable(onClick = onOpen)) {
        Text(label, color = DalbeniaSummit.textSecondary, fontSize = 12.sp)
        Text(value, color = DalbeniaSummit.primaryStrong, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    }
}
