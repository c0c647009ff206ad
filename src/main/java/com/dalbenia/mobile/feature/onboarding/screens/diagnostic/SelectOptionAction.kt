/*
 * Click handler that sends a SelectOption intent carrying the option's value to the view model
 * each time it is invoked.
 */
package com.dalbenia.mobile.feature.onboarding.screens.diagnostic

import com.dalbenia.mobile.feature.onboarding.DiagnosticViewModel
import com.dalbenia.mobile.feature.onboarding.state.diagnostic.DiagnosticIntent
import com.dalbenia.mobile.feature.onboarding.state.diagnostic.DiagnosticOption

private class SelectOptionAction(
    private val viewModel: DiagnosticViewModel,
    private val option: DiagnosticOption,
) : () -> Unit {
    override fun invoke() {
        viewModel.onIntent(DiagnosticIntent.SelectOption(option.value))
    }
}
