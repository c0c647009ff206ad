/*
 * Holds a full speaker profile as an immutable value; socials and videos both reuse PersonLink,
 * and no field is nullable.
 */
package com.dalbenia.mobile.domain.model

data class EventSpeaker(
    val id: String,
    val name: String,
    val role: String,
    val organization: String,
    val organizationLogoUrl: String,
    val country: String,
    val photoUrl: String,
    val scope: String,
    val bio: String,
    val topics: List<String>,
    val kind: String,
    val socials: List<PersonLink>,
    val videos: List<PersonLink>,
)
