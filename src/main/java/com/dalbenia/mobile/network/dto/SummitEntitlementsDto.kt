/*
 * Serializable access flags; any absent field decodes as no access, no certificates or the "libre"
 * tier.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class SummitEntitlementsDto(
    val courseAccess: Boolean = false,
    val summitTier: String = "libre",
    val canCourseCert: Boolean = false,
    val canSummitCert: Boolean = false
)
