package com.dalbenia.mobile.domain.repository

/**
 * The assistant's greeting plus its suggestion prompts.
 */
data class AssistantBootstrap(
    val greeting: String,
    val suggestions: List<String>,
)
