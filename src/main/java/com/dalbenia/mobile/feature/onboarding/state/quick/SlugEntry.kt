package com.dalbenia.mobile.feature.onboarding.state.quick

/** Interfaz común para entradas con slug. */
interface SlugEntry {
    /**
     * Single string identifier by which any implementing entry can be referenced.
     */
    val slug: String
}
