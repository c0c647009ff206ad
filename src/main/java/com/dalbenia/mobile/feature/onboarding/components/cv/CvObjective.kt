package com.dalbenia.mobile.feature.onboarding.components.cv

import org.jetbrains.compose.resources.DrawableResource

/**
 * A single CV objective, identified by [slug], shown with a [label],
 * a [description] and an icon.
 */
data class CvObjective(
    val slug: String,
    val label: String,
    val description: String,
    val iconRes: DrawableResource,
)
