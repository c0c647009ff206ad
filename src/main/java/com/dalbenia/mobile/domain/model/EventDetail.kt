package com.dalbenia.mobile.domain.model

// Modelos de presentacion del desglose del evento.

data class EventDetail(
    val title: String,
    val dateRangeLabel: String,
    val venueName: String,
    val daysRemaining: Int?,
    // Fecha del evento en ISO para calcular el countdown.
    val countdownTargetIso: String,
    val coverImageUrl: String,
    val logoImageUrl: String,
    val tabs: List<EventTab>,
    val days: List<EventDay>,
    val speakers: List<EventSpeaker>,
    val personGroups: List<EventPersonGroup>,
    val sponsorTiers: List<EventSponsorGroup>,
    val venues: List<EventVenue>
) {
    /**
     * Placeholder: every text blank, daysRemaining null rather than zero, all six lists empty.
     */
    companion object {
        /**
         * Positional arguments; keep them in constructor field order.
         */
        val EMPTY = EventDetail("", "", "", null, "", "", "", emptyList(), emptyList(),
            emptyList(), emptyList(), emptyList(), emptyList())
    }
}
