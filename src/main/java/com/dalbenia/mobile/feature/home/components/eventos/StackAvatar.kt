package com.dalbenia.mobile.feature.home.components.eventos

import androidx.compose.ui.graphics.Color

/** Avatar de stack con iniciales y color. */
data class StackAvatar(val initials: String, val color: Color)
