/*
 * Draws one option card for a lazy-grid index. It casts the item to DiagnosticOption, marks it
 * selected when its value is in selected, and wires clicks to a remembered SelectOptionAction that
 * forwards the choice to the view model.
 */
package com.dalbenia.mobile.feature.onboarding.screens.diagnostic

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.dalbenia.mobile.feature.onboarding.DiagnosticViewModel
import com.dalbenia.mobile.feature.onboarding.state.diagnostic.DiagnosticOption
import com.dalbenia.mobile.feature.onboarding.state.diagnostic.DiagnosticState

private class DiagnosticOptionItem(
    private val items: List<Any?>,
    private val selected: Set<String>,
    private val viewModel: DiagnosticViewModel,
    private val state: State<DiagnosticState>,
) : @Composable LazyGridItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, i: Int) {
        // items must hold only DiagnosticOption values; any other item makes this cast throw.
        val option = items[i] as DiagnosticOption
        val isSelected = selected.contains(option.value)
        // Keyed on viewModel and option, so recompositions reuse the same handler and a new one is
        // built only when either key changes.
        val action = remember(viewModel, option) { SelectOptionAction(viewModel, option) }

        // The delay grows by 48 per index: index 0 gets 140 and index 3 gets 284. Reading
        // state.value here recomposes the card whenever currentStep changes.
        OptionCard(
            option = option,
            isSelected = isSelected,
            onClick = action,
            // Each card's entrance is staggered by its index.
            modifier = Modifier.bornIn(
                cascadeProgress(state.value.currentStep, 140 + 48 * i),
            ),
        )
    }
}
