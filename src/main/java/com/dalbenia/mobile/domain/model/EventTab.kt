package com.dalbenia.mobile.domain.model

/**
 * One tab of the event's page: the key of its module and the label shown.
 */
data class EventTab(val key: String, val label: String)
