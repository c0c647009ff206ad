/*
 * Bundles questions and tags; answers maps String keys to String lists and is empty when omitted.
 */
package com.dalbenia.mobile.domain.model

data class NetworkingTest(
    val questions: List<NetworkingQuestion>,
    val tags: List<NetworkingTag>,
    val answers: Map<String, List<String>> = emptyMap(),
)
