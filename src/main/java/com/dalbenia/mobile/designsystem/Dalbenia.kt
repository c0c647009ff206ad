package com.dalbenia.mobile.designsystem

import androidx.compose.runtime.Composable

/**
 * Accessors for the design tokens: `Dalbenia.colors`, `Dalbenia.spacing`,
 * `Dalbenia.shapes`, `Dalbenia.motion`. Composable properties, like Material's
 * `MaterialTheme.colorScheme`, read from the matching composition locals.
 */
object Dalbenia {
    val colors: DalbeniaColors
        /**
         * Callable only during composition; each read resolves the nearest provided value, so
         * readers recompose when a provider supplies a different set.
         */
        @Composable get() = LocalDalbeniaColors.current

    val spacing: DalbeniaSpacing
        @Composable get() = LocalDalbeniaSpacing.current

    val shapes: DalbeniaShapeTokens
        @Composable get() = LocalDalbeniaShapes.current

    val motion: DalbeniaMotion
        @Composable get() = LocalDalbeniaMotion.current
}
