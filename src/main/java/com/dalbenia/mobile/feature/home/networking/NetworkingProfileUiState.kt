/*
 * Holds the networking profile form and its event section, with computed validation that controls
 * saving and shows inline field errors. The phone is stored as a country code plus a national
 * number.
 */
package com.dalbenia.mobile.feature.home.networking

import com.dalbenia.mobile.common.phoneNationalValid
import com.dalbenia.mobile.domain.model.NetworkingMatch

data class NetworkingProfileUiState(
    val loading: Boolean = true,
    val failed: Boolean = false,
    // Identidad
    val displayName: String = "",
    val avatarUrl: String = "",
    val headline: String = "",
    // Teléfono como país + número nacional.
    val phoneCountryCode: String = "+51",
    val phoneNational: String = "",         // sin indicativo
    val linkedinUrl: String = "",
    val discoverable: Boolean = true,
    val tags: List<String> = emptyList(),
    // Estados
    val saving: Boolean = false,
    val saved: Boolean = false,
    val saveFailed: Boolean = false,
    val published: Boolean = false,
    // Evento y quienes ya respondieron (la sección "Já responderam" del tab).
    val eventName: String = "",
    val eventDay: String = "",
    val eventTime: String = "",
    val swipeUsers: List<NetworkingMatch> = emptyList(),
    val swipesCount: Int = 0,
) {
    // ── Validación inline
    val headlineOk: Boolean get() = headline.trim().isNotBlank()
    /**
     * Only checks for "linkedin." in any case, so "LinkedIn.com/in/x" passes without a scheme.
     */
    val linkedinOk: Boolean get() = linkedinUrl.isNotBlank() && linkedinUrl.contains("linkedin.", ignoreCase = true)
    /**
     * A blank country code fails before phoneNationalValid checks the national number against that
     * code.
     */
    val phoneOk: Boolean get() = phoneCountryCode.isNotBlank() && phoneNationalValid(phoneCountryCode, phoneNational)
    /**
     * False while saving is true, even when every field is valid.
     */
    val canSave: Boolean get() = headlineOk && linkedinOk && phoneOk && !saving

    /**
     * Errors appear only once text is entered, so empty fields show nothing although canSave stays
     * false.
     */
    val linkedinError: String?
        get() = if (linkedinUrl.isNotBlank() && !linkedinOk) "Pega tu URL de LinkedIn" else null
    /**
     * The same rule applies here: a blank national number shows no error.
     */
    val phoneError: String?
        get() = if (phoneNational.isNotBlank() && !phoneOk) "Número incompleto" else null
}
