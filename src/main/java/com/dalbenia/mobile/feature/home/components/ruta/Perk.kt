/*
 * Pairs an icon with a title and a short description for one perk.
 */
package com.dalbenia.mobile.feature.home.components.ruta

import androidx.compose.ui.graphics.vector.ImageVector

internal data class Perk(val icon: ImageVector, val title: String, val desc: String)
