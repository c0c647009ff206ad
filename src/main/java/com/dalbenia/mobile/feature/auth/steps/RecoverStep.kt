/*
 * Renders the first step of sending a one-time code by email: a centered heading, a short
 * explanation, the target address and a send button. The settingPassword flag switches the copy
 * between account recovery and creating a password for a Google-linked account. The button calls
 * onConfirm, and the caller is expected to set isPending while the send request runs. Nothing here
 * holds state: every value arrives as a parameter.
 */
package com.dalbenia.mobile.feature.auth.steps

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.dalbenia.mobile.designsystem.Dalbenia
import com.dalbenia.mobile.designsystem.components.DalbeniaPrimaryButton

/**
 * The email is shown as given, with no formatting or check, so an empty string renders an empty
 * line under the explanation. settingPassword defaults to false, which gives the recovery copy.
 */
@Composable
fun RecoverStep(
    email: String,
    isPending: Boolean,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
    settingPassword: Boolean = false,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Both this title and the explanation below read the same flag, so the two lines always
        // show matching copy.
        Text(
            text = if (settingPassword) "Crea tu contraseña" else "Recupera tu acceso",
            style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.SemiBold),
            color = Dalbenia.colors.onSurface,
            textAlign = TextAlign.Center,
        )
        Text(
            text = if (settingPassword) "Ya tienes cuenta con Google. Te enviaremos un código para crear tu contraseña:" else "Te enviaremos un código a:",
            style = MaterialTheme.typography.bodyMedium,
            color = Dalbenia.colors.onSurfaceMuted,
            textAlign = TextAlign.Center,
        )
        // The address uses the brand color so it stands out from the muted explanation above it.
        Text(
            text = email,
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
            color = Dalbenia.colors.brandPrimary,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(16.dp))
        // enabled is the negation of loading, so the button is disabled exactly while it shows its
        // loading state.
        DalbeniaPrimaryButton(
            text = "Enviar código",
            onClick = onConfirm,
            enabled = !isPending,
            loading = isPending,
        )
    }
}
