/*
 * Exposes handleOtpAlreadyUsed as a predicate over AppError, returning the view model's Boolean
 * result unchanged.
 */
package com.dalbenia.mobile.feature.auth

import com.dalbenia.mobile.domain.error.AppError

internal class VerifyOtpAlreadyUsedChecker(
    private val viewModel: AuthFlowViewModel,
) : (AppError) -> Boolean {
    override fun invoke(error: AppError): Boolean =
        viewModel.handleOtpAlreadyUsed(error)
}
