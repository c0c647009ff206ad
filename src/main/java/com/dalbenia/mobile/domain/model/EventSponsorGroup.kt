/*
 * Named group with a color that holds its list of event sponsors.
 */
package com.dalbenia.mobile.domain.model

data class EventSponsorGroup(val id: String, val name: String, val colorHex: String, val sponsors: List<EventSponsor>)
