package com.dalbenia.mobile.domain.model

// Grupo de personas (ponentes, comites, directivos...).
data class EventPersonGroup(
    val key: String,
    val label: String,
    val subtitle: String,
    // true = se muestra como tab propio.
    val asTab: Boolean,
    val people: List<EventSpeaker>
)
