/*
 * Shows either a countdown text or the resend button, chosen only from the seconds the caller
 * passes in. It keeps no timer of its own, so the caller must lower cooldownSeconds for the text
 * to change.
 */
package com.dalbenia.mobile.feature.auth.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.dalbenia.mobile.designsystem.Dalbenia

/**
 * "Reenviar código": while [cooldownSeconds] is above 0 only the remaining seconds show; at 0 the
 * button sends [onResend].
 */
@Composable
fun ResendCooldown(
    cooldownSeconds: Int,
    onResend: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Zero or a negative value both fall to the button branch.
    if (cooldownSeconds > 0) {
        Text(
            text = "Reenviar código en ${cooldownSeconds}s",
            modifier = modifier,
            color = Dalbenia.colors.onSurfaceMuted,
            style = MaterialTheme.typography.bodyMedium,
        )
    } else {
        TextButton(onClick = onResend, modifier = modifier, content = ResendCodeButtonLabel)
    }
}
