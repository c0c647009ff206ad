package com.dalbenia.mobile.feature.home.networking

/**
 * User intents for the networking profile (MVI). The Edit* intents carry the field's new text.
 */
sealed interface NetworkingProfileIntent {
    data object Load : NetworkingProfileIntent
    data class EditHeadline(val value: String) : NetworkingProfileIntent
    data class EditPhoneCountryCode(val value: String) : NetworkingProfileIntent
    data class EditPhoneNational(val value: String) : NetworkingProfileIntent
    data class EditLinkedinUrl(val value: String) : NetworkingProfileIntent
    data class ToggleDiscoverable(val value: Boolean) : NetworkingProfileIntent
    data object Save : NetworkingProfileIntent
}
