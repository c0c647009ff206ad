/*
 * Renders the module at a list index as a ModuleRow, wiring its callbacks to state held by the
 * caller. Expansion is one shared index, so at most one row is open; the three locked-module
 * callbacks only set their flags to true, and this class never resets them.
 */
package com.dalbenia.mobile.feature.home.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.dalbenia.mobile.domain.model.SummitLesson
import com.dalbenia.mobile.domain.model.SummitModule

/** Content de cada item da LazyColumn: ModuleRow. */
class ModuleItemContent(
    private val items: List<SummitModule>,
    private val courseAccess: Boolean,
    private val onOpenQuiz: (SummitModule) -> Unit,
    private val onOpenLesson: (SummitLesson) -> Unit,
    private val openIndex: MutableIntState,
    private val partialOpen: MutableState<Boolean>,
    private val soonOpen: MutableState<Boolean>,
    private val paywallOpen: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val module = items[index]
        val isFirst = index == 0
        // Shown number is one-based: index 0 displays as 1.
        val n = index + 1
        val isOpen = openIndex.intValue == index
        // Tapping the open row stores -1, collapsing all; tapping another moves the open index
        // there, e.g. open 2, tap 4 gives 4.
        val onToggle = remember(index) { { openIndex.intValue = if (openIndex.intValue == index) -1 else index } }
        // Rebuilt only when the callback or module changes.
        val onQuiz = remember(onOpenQuiz, module) { { onOpenQuiz(module) } }
        val onPartial = remember { { partialOpen.value = true } }
        val onSoon = remember { { soonOpen.value = true } }
        val onPaywall = remember { { paywallOpen.value = true } }
        ModuleRow(
            module = module,
            number = n,
            isFirstModule = isFirst,
            courseAccess = courseAccess,
            open = isOpen,
            onToggle = onToggle,
            onQuiz = onQuiz,
            onOpenLesson = onOpenLesson,
            onLockedPartial = onPartial,
            onLockedSoon = onSoon,
            onLockedVip = onPaywall,
        )
    }
}
