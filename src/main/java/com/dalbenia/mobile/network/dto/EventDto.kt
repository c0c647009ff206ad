/*
 * Event details held as plain strings; any field absent from the input decodes as an empty string.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class EventDto(
  val name: String = "",
  val eventDate: String = "",
  val eventLocation: String = "",
  val socialMessage: String = "",
)
