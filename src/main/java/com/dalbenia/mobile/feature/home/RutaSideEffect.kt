package com.dalbenia.mobile.feature.home

/**
 * Sealed, so a when over effects must cover every case.
 */
sealed interface RutaSideEffect {
    /** Clúster del bloque completado. */
    data class ClusterCompleted(val blockId: String) : RutaSideEffect
}
