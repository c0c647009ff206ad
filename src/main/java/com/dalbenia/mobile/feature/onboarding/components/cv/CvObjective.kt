package com.dalbenia.mobile.feature.onboarding.components.cv

import org.jetbrains.compose.resources.DrawableResource

/**
 * A single CV objective, identified by [id], shown with a [label],
 * a [description] and an icon.
 */
data class CvObjective(
    val id: String,
    val label: String,
    val description: String,
    val iconRes: DrawableResource,
)
