package com.dalbenia.mobile.feature.home.components.eventos.people

/**
 * Estado dos filtros da lista de pessoas do evento.
 */
data class PeopleFilters(
    val scope: String = "all",
    val countries: Set<String> = emptySet(),
    val orgs: Set<String> = emptySet(),
    val topics: Set<String> = emptySet(),
) {
    /**
     * A scope other than "all" counts as one; each set entry counts once.
     */
    val activeCount: Int
        get() = (if (scope != "all") 1 else 0) + countries.size + orgs.size + topics.size
}
