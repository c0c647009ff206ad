package com.dalbenia.mobile.feature.auth

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Public entry point for the auth feature. [onAuthSuccess] is invoked once the user
 * has been authenticated.
 */
@Composable
fun AuthGraph(onAuthSuccess: () -> Unit, modifier: Modifier = Modifier) =
    AuthFlowScreen(onAuthSuccess = onAuthSuccess, modifier = modifier)
