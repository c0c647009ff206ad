/*
 * Forwards the error map to applyVerifyErrors, the same view-model call that VerifyErrorsApplier
 * makes.
 */
package com.dalbenia.mobile.feature.auth

internal class VerifyErrorsReapplier(
    private val viewModel: AuthFlowViewModel,
) : (Map<String, String>) -> Unit {
    override fun invoke(errors: Map<String, String>) =
        viewModel.applyVerifyErrors(errors)
}
