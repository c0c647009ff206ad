/*
 * Closed set of user actions the home screen can send, so a when over HomeIntent must cover each
 * case.
 */
package com.dalbenia.mobile.feature.home.state

sealed interface HomeIntent {
    data object ViewRoute : HomeIntent
    data object ContinueLearning : HomeIntent
    data object OpenAssistant : HomeIntent
    data object CloseAssistant : HomeIntent
    data object OpenProfile : HomeIntent
    data object CloseProfile : HomeIntent
    data object OpenHistory : HomeIntent
    data object CloseHistory : HomeIntent
    data object OpenNotifications : HomeIntent
    /**
     * Carries the chosen activity's id, so two instances are equal only when their ids match,
     * unlike the singleton data objects.
     */
    data class OpenActivity(val id: String) : HomeIntent
    data object RefreshStats : HomeIntent
    /**
     * Names the tab to switch to.
     */
    data class SelectTab(val tab: HomeTab) : HomeIntent
    data object OpenEvent : HomeIntent
}
