/*
 * Holds one shared lambda that renders a TypingIndicator as a lazy list item, using a plain
 * Modifier.
 */
package com.dalbenia.mobile.feature.home.assistant

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object ComposableSingletonsChatScreen {
val typingIndicatorLambda: @Composable LazyItemScope.() -> Unit = { TypingIndicator(Modifier) }
}
