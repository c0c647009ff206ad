/*
 * Wraps the view model's applyVerifyErrors as a plain function taking a string-to-string error
 * map.
 */
package com.dalbenia.mobile.feature.auth

internal class VerifyErrorsApplier(
    private val viewModel: AuthFlowViewModel,
) : (Map<String, String>) -> Unit {
    override fun invoke(errors: Map<String, String>) =
        viewModel.applyVerifyErrors(errors)
}
