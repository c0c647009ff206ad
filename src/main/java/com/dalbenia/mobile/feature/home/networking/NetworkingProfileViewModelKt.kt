@file:JvmName("NetworkingProfileViewModelKt")

package com.dalbenia.mobile.feature.home.networking

import com.dalbenia.mobile.domain.model.NetworkingProfile
import com.dalbenia.mobile.domain.model.User

// — Mapeos puros (top-level) —

/**
 * Nombre a mostrar, tomado de la cuenta: primero el apodo (`display_name`) y, si no hay, el
 * nombre completo tal cual lo registró la persona, sin partirlo por espacios.
 */
internal fun User?.nameOf(): String =
    this?.displayName?.takeIf { it.isNotBlank() }
        ?: this?.fullName?.takeIf { it.isNotBlank() }
        ?: ""

/**
 * Text fields are trimmed before sending, so "  abc " is saved as "abc". Tags are passed on
 * unchanged.
 */
internal fun NetworkingProfileUiState.toProfile(): NetworkingProfile =
    NetworkingProfile(
        headline = headline.trim(),
        phoneCountryCode = phoneCountryCode.trim(),
        phoneNational = phoneNational.trim(),
        linkedinUrl = linkedinUrl.trim(),
        tags = tags,
        discoverable = discoverable,
    )

/**
 * Vuelca el perfil de dominio en el estado UI; si no hay código de país se usa "+51".
 */
internal fun NetworkingProfileUiState.fromProfile(p: NetworkingProfile): NetworkingProfileUiState =
    copy(
        headline = p.headline,
        phoneCountryCode = p.phoneCountryCode.ifBlank { "+51" },
        phoneNational = p.phoneNational,
        linkedinUrl = p.linkedinUrl,
        discoverable = p.discoverable,
        tags = p.tags,
        published = p.headline.isNotBlank(),
    )
