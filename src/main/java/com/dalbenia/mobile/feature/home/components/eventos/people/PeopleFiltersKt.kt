/*
 * Keeps only the speakers that pass every check at once: text query, scope, countries,
 * organizations and topics. An empty set skips its own check.
 */
@file:JvmName("PeopleFiltersKt")

package com.dalbenia.mobile.feature.home.components.eventos.people

import com.dalbenia.mobile.domain.model.EventSpeaker

fun applyPeopleFilters(
    people: List<EventSpeaker>,
    query: String,
    f: PeopleFilters,
): List<EventSpeaker> {
    // Trimmed and lowercased once, so " Dev " matches "developer" in name, role or organization.
    val q = query.trim().lowercase()
    return people.filter { p ->
        val okQ = q.isBlank() ||
            listOf(p.name, p.role, p.organization)
                .any { it.lowercase().contains(q) }
        val okS = f.scope == "all" || p.scope.equals(f.scope, ignoreCase = true)
        // Country is uppercased before lookup, so the set must hold uppercase values.
        val okC = f.countries.isEmpty() || p.country.uppercase() in f.countries
        val okO = f.orgs.isEmpty() || p.organization in f.orgs
        // One shared topic is enough.
        val okT = f.topics.isEmpty() || p.topics.any { it in f.topics }
        okQ && okS && okC && okO && okT
    }
}

/** Toggle puro de um valor no conjunto: remove se presente, adiciona se ausente. */
fun <T> Set<T>.toggle(value: T): Set<T> =
    if (value in this) this - value else this + value
