package com.dalbenia.mobile.feature.home

/** Handles Home's side effects (OpenRoute switches to the Ruta tab) while the caller's effect lives. */
internal suspend fun HomeEntryEffect(viewModel: HomeViewModel) = HomeSideEffectCollector(viewModel).start()

/** Calls [onShowConfetti] each time the Ruta view model reports a completed cluster. */
internal suspend fun rutaEntryEffect(rutaViewModel: RutaViewModel, onShowConfetti: () -> Unit) =
    rutaViewModel.sideEffects.collect { if (it is RutaSideEffect.ClusterCompleted) onShowConfetti() }
