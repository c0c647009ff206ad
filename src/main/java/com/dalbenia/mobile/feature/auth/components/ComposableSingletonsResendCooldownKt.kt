package com.dalbenia.mobile.feature.auth.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.dalbenia.mobile.designsystem.Dalbenia

/** Contenu du bouton de renvoi du code. */
internal val ResendCodeButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "Reenviar código",
        color = Dalbenia.colors.brandPrimary,
        style = MaterialTheme.typography.bodyMedium,
    )
}
