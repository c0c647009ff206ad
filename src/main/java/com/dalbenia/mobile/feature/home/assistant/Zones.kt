package com.dalbenia.mobile.feature.home.assistant

import androidx.compose.ui.graphics.Path

/** The spoken and active zone paths plus the `left`/`right` x-coordinates. */
private class Zones(val spoken: Path, val active: Path, val left: Float, val right: Float)
