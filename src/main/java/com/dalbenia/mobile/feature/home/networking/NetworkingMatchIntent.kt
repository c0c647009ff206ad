/*
 * Intents for the networking match screen: an initial load and a refresh.
 */
package com.dalbenia.mobile.feature.home.networking

sealed interface NetworkingMatchIntent {
    data object Load : NetworkingMatchIntent
    data object Refresh : NetworkingMatchIntent
}
