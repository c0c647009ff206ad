package com.dalbenia.mobile.feature.home.networking

/**
 * User intents for the networking test screen (MVI).
 */
sealed interface NetworkingTestIntent {

    data object Load : NetworkingTestIntent

    /**
     * Picks one option for one question, identified by their ids.
     */
    data class SelectOption(
        val questionId: String,
        val optionId: String,
    ) : NetworkingTestIntent

    data object Submit : NetworkingTestIntent
}
