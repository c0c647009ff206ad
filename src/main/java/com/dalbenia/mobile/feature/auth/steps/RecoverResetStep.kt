/*
 * Draws the password reset step: a title, a new-password field with a strength section, a
 * confirmation field and a submit button. Each field reports every edit through onPasswordChange
 * as the full (new, confirm) pair, taking the other value from formState. The caller must feed the
 * updated state back for edits to show. While isPending is true, both fields and the button are
 * disabled.
 */
package com.dalbenia.mobile.feature.auth.steps

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.dalbenia.mobile.designsystem.Dalbenia
import com.dalbenia.mobile.designsystem.components.DalbeniaPrimaryButton
import com.dalbenia.mobile.feature.auth.components.PasswordField
import com.dalbenia.mobile.feature.auth.components.PasswordStrengthSection
import com.dalbenia.mobile.feature.auth.state.RecoverResetFormState

@Composable
internal fun RecoverResetStep(
    formState: RecoverResetFormState,
    isPending: Boolean,
    onPasswordChange: (String, String) -> Unit,
    onSubmit: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text("Crea una nueva contraseña", style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.SemiBold), color = Dalbenia.colors.onSurface, textAlign = TextAlign.Center)
        Spacer(modifier = Modifier.height(8.dp))
        // Sends the edited value together with the current confirmation, so the caller always gets
        // both passwords. Its error is read from the "password" key.
        PasswordField(
            value = formState.newPassword,
            onValueChange = { onPasswordChange(it, formState.confirmPassword) },
            label = "Nueva contraseña",
            error = formState.errors["password"],
            imeAction = ImeAction.Next,
            enabled = !isPending,
        )
        // Only newPassword is passed here, so the confirmation never affects the strength display.
        PasswordStrengthSection(password = formState.newPassword)
        // The keyboard action on this last field calls onSubmit directly, so the form can be sent
        // without tapping the button. Its error uses the "confirmPassword" key.
        PasswordField(
            value = formState.confirmPassword,
            onValueChange = { onPasswordChange(formState.newPassword, it) },
            label = "Confirmar nueva contraseña",
            error = formState.errors["confirmPassword"],
            onImeAction = onSubmit,
            enabled = !isPending,
        )
        // The button is both loading and disabled while isPending is true, so it takes no new
        // clicks until the pending state clears.
        DalbeniaPrimaryButton(text = "Actualizar contraseña", onClick = onSubmit, loading = isPending, enabled = !isPending)
    }
}
