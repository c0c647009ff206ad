/*
 * Pairs a call-to-action label with its enabled flag.
 */
package com.dalbenia.mobile.feature.onboarding.screens.cv

internal data class CvCta(val label: String, val enabled: Boolean)
