/*
 * Pairs a verification method with its display label, description and enabled flag.
 */
package com.dalbenia.mobile.feature.auth.steps

import com.dalbenia.mobile.feature.auth.state.VerificationMethod

internal data class MethodOption(
    val method: VerificationMethod,
    val label: String,
    val description: String,
    val enabled: Boolean,
)
