// Partial build only, not the app's code: stands in for feature/home/networking's NetworkingTab while
// that folder is left out of the build (app/pom.xml). Delete this file once networking compiles.
package com.dalbenia.mobile.feature.home.networking

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.dalbenia.mobile.feature.home.components.eventos.EventEmpty

@Composable
fun NetworkingTab(modifier: Modifier = Modifier) {
    EventEmpty("Disponible próximamente", "El networking del evento aún no está en esta compilación.", modifier)
}
