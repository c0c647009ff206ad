package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.domain.repository.AssistantBootstrap

/**
 * The name is passed through unchanged; only greeting and suggestions are kept.
 */
internal suspend fun AssistantRepositoryImpl.fetchBootstrapNetworkResult(name: String): AssistantBootstrap {
    val dto = api.getBootstrap(name)
    return AssistantBootstrap(greeting = dto.greeting, suggestions = dto.suggestions)
}
