/*
 * Immutable pair of tenant and slug strings, both required with no defaults.
 */
package com.dalbenia.mobile.network

data class EventsConfig(
    val tenant: String,
    val slug: String,
)
