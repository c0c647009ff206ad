/*
 * Fetches the assistant's greeting and suggestions for firstName and stores them when the greeting
 * has text.
 */
package com.dalbenia.mobile.feature.home.assistant

import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.domain.error.AppError
import com.dalbenia.mobile.domain.repository.AssistantBootstrap

/**
 * Загружает приветствие и подсказки ассистента при открытии экрана.
 */
private suspend fun AssistantViewModel.OnOpenedBootstrapTask(): AppResult<AssistantBootstrap, AppError> {
    val bootTask = assistant.fetchBootstrap(firstName)
    if (bootTask is AppResult.Success) {
        val data = bootTask.data
        // A blank greeting keeps the earlier greeting and suggestions, and the result is returned
        // either way.
        if (!data.greeting.isBlank()) {
            dynGreeting = data.greeting
            dynSuggestions = data.suggestions
        }
    }
    return bootTask
}
