/*
 * Registers the four onboarding view models with Koin. Each constructor argument is resolved from
 * the graph by type, except `DiagnosticViewModel`'s third, which takes the definition qualified as
 * "appVersion".
 */
package com.dalbenia.mobile.feature.onboarding.di

import com.dalbenia.mobile.feature.onboarding.CvFlowViewModel
import com.dalbenia.mobile.feature.onboarding.DiagnosticViewModel
import com.dalbenia.mobile.feature.onboarding.OnboardingFlowViewModel
import com.dalbenia.mobile.feature.onboarding.QuickFlowViewModel
import org.koin.core.module.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module

/** The onboarding screens' view models. */
val onboardingFeatureModule = module {
    viewModel { OnboardingFlowViewModel(get(), get()) }
    // Resolving this fails unless the started graph holds a definition named "appVersion".
    viewModel { DiagnosticViewModel(get(), get(), get(named("appVersion")), get()) }
    viewModel { QuickFlowViewModel(get(), get(), get()) }
    viewModel { CvFlowViewModel(get(), get(), get()) }
}
