/*
 * Holds an icon, title and subtitle for one achievement entry.
 */
package com.dalbenia.mobile.feature.home.screens

import androidx.compose.ui.graphics.vector.ImageVector

private data class Achievement(val icon: ImageVector, val title: String, val subtitle: String)
