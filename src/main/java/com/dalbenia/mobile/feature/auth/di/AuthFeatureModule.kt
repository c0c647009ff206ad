package com.dalbenia.mobile.feature.auth.di

import com.dalbenia.mobile.feature.auth.AuthFlowViewModel
import org.koin.core.module.dsl.viewModelOf
import org.koin.dsl.module

/** The auth screen's view model, resolved by `koinViewModel()` in AuthFlowScreen. */
val authFeatureModule = module {
    viewModelOf(::AuthFlowViewModel)
}
