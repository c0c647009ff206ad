/*
 * Renders the code-entry step: a heading, a message naming the email, a one-time-code field, a
 * verify button and a resend control. The code text and its error come from formState, and edits
 * go back only through onCodeChange, so the caller owns and updates the form. The field and the
 * button both call the same onSubmit. While isPending is true, both the field and the button are
 * disabled.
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
import com.dalbenia.mobile.feature.auth.components.OtpInputField
import com.dalbenia.mobile.feature.auth.components.ResendCooldown
import com.dalbenia.mobile.feature.auth.state.VerifyFormState

/**
 * Because titleText has a default and sits before modifier, a caller that passes modifier must
 * name it.
 */
@Composable
fun VerifyStep(
    email: String,
    formState: VerifyFormState,
    isPending: Boolean,
    cooldownSeconds: Int,
    onCodeChange: (String) -> Unit,
    onSubmit: () -> Unit,
    onResend: () -> Unit,
    titleText: String = "Verifica tu correo",
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = titleText,
            style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.SemiBold),
            color = Dalbenia.colors.onSurface,
            textAlign = TextAlign.Center,
        )
        Text(
            text = "Enviamos un código de 6 dígitos a $email",
            style = MaterialTheme.typography.bodyMedium,
            color = Dalbenia.colors.onSurfaceMuted,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(16.dp))
        // The error is read from the errors map under the key "code". A missing key gives null,
        // and in that case no error is passed to the field.
        OtpInputField(
            code = formState.code,
            onCodeChange = onCodeChange,
            onSubmit = onSubmit,
            error = formState.errors["code"],
            enabled = !isPending,
        )
        Spacer(Modifier.height(12.dp))
        // Only submittable once the full 6-digit code has been entered
        DalbeniaPrimaryButton(
            text = "Verificar",
            onClick = onSubmit,
            enabled = !isPending && formState.code.length == 6,
            loading = isPending,
        )
        // This control receives only the remaining seconds and the resend callback. It gets no
        // isPending flag, so it is not disabled while a verification is pending.
        ResendCooldown(
            cooldownSeconds = cooldownSeconds,
            onResend = onResend,
        )
    }
}
