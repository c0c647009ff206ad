/*
 * Lays out a centred column of spinner, status line and two buttons. What retry and logout do is
 * left to the caller, and the screen keeps no state of its own.
 */
package com.dalbenia.mobile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Shown while a held session has no user yet: retry the check or leave the session.
 */
@Composable
internal fun SessionVerifying(
    onRetry: () -> Unit,
    onLogout: () -> Unit,
) {
    // The 24 dp padding keeps the stack off the screen edges, and Arrangement.Center puts the
    // whole group in the vertical middle.
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator()
        Spacer(Modifier.height(16.dp))
        Text("Verificando tu sesión…", style = MaterialTheme.typography.bodyLarge)
        Spacer(Modifier.height(24.dp))
        // Retrying is the filled main action; leaving the session is the outlined, lesser one
        // below it.
        Button(onClick = onRetry, content = retryButtonLabel)
        Spacer(Modifier.height(8.dp))
        OutlinedButton(onClick = onLogout, content = logoutButtonLabel)
    }
}
