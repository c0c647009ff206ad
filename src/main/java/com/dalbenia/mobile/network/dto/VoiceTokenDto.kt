package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Respuesta con el token de voz: expiración, voz, modelo, tier (por defecto `libre`),
 * presupuesto de la sesión en segundos e id de la sesión.
 */
@Serializable
data class VoiceTokenDto(
    @JsonNames("expiresAt") val expiresAt: Long = 0L,
    val voice: String = "",
    val model: String = "",
    val tier: String = "libre",
    @JsonNames("sessionBudgetSeconds") val sessionBudgetSeconds: Int = 0,
    @JsonNames("sessionId") val sessionId: String = "",
)
