/*
 * Renders a reusable Google sign-in block for auth screens. The public composable stacks an
 * optional divider above a full-width button and passes its click callback and loading flag
 * straight through. While loading, the button swaps its logo and label for a spinner and a
 * progress label, and disables itself so taps do not reach the callback. Colours come from the
 * Dalbenia design system and text styles from the Material theme.
 */
package com.dalbenia.mobile.feature.auth.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.dalbenia.mobile.designsystem.Dalbenia
import com.dalbenia.mobile.designsystem.components.GoogleLogo

/**
 * Bloque reutilizable de "Continuar con Google".
 *
 * @param onGoogleClick acción que abre el flujo Google.
 * @param loading muestra estado de carga en el botón cuando es `true`.
 * @param showDivider dibuja la línea divisoria "— o —" arriba del botón.
 */
@Composable
fun SocialAuthSection(
    onGoogleClick: () -> Unit,
    modifier: Modifier = Modifier,
    loading: Boolean = false,
    showDivider: Boolean = true,
) {
    // The caller's modifier is extended with fillMaxWidth, so the section always spans the
    // available width, whatever modifier is passed.
    Column(modifier = modifier.fillMaxWidth()) {
        if (showDivider) {
            AuthDivider()
            // The 24dp gap sits inside the condition, so with showDivider false the button starts
            // at the top of the column with no leading space.
            Spacer(Modifier.height(24.dp))
        }
        GoogleSignInButton(onClick = onGoogleClick, loading = loading)
    }
}

@Composable
private fun AuthDivider() {
    // Both dividers take weight 1f and split the width left after the label equally, which keeps
    // the "o" centred; spacedBy puts 12dp on each side of it.
    androidx.compose.foundation.layout.Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
    ) {
        HorizontalDivider(
            modifier = Modifier.weight(1f),
            color = Dalbenia.colors.border,
        )
        Text(
            text = "o",
            color = Dalbenia.colors.onSurfaceMuted,
            style = MaterialTheme.typography.bodySmall,
        )
        HorizontalDivider(
            modifier = Modifier.weight(1f),
            color = Dalbenia.colors.border,
        )
    }
}

/**
 * Clicks go through the Surface itself, and enabled is tied to !loading, so the callback cannot
 * fire while a sign-in is shown as in progress.
 */
@Composable
private fun GoogleSignInButton(
    onClick: () -> Unit,
    loading: Boolean = false,
) {
    // Superficie con un tinte muy tenue del color de marca y borde translúcido.
    Surface(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp),
        enabled = !loading,
        shape = RoundedCornerShape(14.dp),
        color = Dalbenia.colors.brandPrimary.copy(alpha = 0.05f),
        contentColor = Dalbenia.colors.brandPrimary,
        border = BorderStroke(1.dp, Dalbenia.colors.brandPrimary.copy(alpha = 0.3f)),
    ) {
        androidx.compose.foundation.layout.Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
        ) {
            // Both branches use a 20dp leading element and a 12dp gap, so only the label text
            // changes when the state flips, inside the fixed 52dp height.
            if (loading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = Dalbenia.colors.brandPrimary,
                    strokeWidth = 2.dp,
                )
                Spacer(Modifier.width(12.dp))
                // Each label sets onSurface explicitly, overriding the brandPrimary content colour
                // that the Surface supplies to its children.
                Text(
                    text = "Iniciando con Google…",
                    color = Dalbenia.colors.onSurface,
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium),
                )
            } else {
                GoogleLogo(size = 20.dp)
                Spacer(Modifier.width(12.dp))
                Text(
                    text = "Continuar con Google",
                    color = Dalbenia.colors.onSurface,
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium),
                )
            }
        }
    }
}
