/*
 * Shows the home scaffold, passing the caller's modifier straight through.
 */
package com.dalbenia.mobile.feature.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun HomeGraph(modifier: Modifier = Modifier) {
    HomeScaffold(modifier = modifier)
}
