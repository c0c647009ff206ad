package com.dalbenia.mobile.feature.onboarding.components.cv

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

/**
 * Cached composable lambda used as the content of the drop zone's
 * `AnimatedVisibility`; it renders the empty state.
 */
@Suppress("ktlint:standard:property-naming")
internal object ComposableSingletonsCvDropZone {
    /**
     * Kept in an object so every drop zone shares this one lambda instance, which captures
     * nothing.
     */
    val `lambda-1020128525`: @Composable AnimatedVisibilityScope.() -> Unit = {
        EmptyState()
    }
}
