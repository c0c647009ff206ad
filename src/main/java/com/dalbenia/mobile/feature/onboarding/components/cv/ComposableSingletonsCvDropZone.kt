package com.dalbenia.mobile.feature.onboarding.components.cv

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

/**
 * Cached composable lambda used as the content of the drop zone's
 * `AnimatedVisibility`; it renders the empty state.
 */
internal object ComposableSingletonsCvDropZone {
    /**
     * Kept in an object so every drop zone shares this one lambda instance, which captures
     * nothing.
     */
    val emptyState: @Composable AnimatedVisibilityScope.() -> Unit = {
        EmptyState()
    }
}
