package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * DalbeNia coin wallet payload.
 */
@Serializable
data class WalletMeDto(
    @JsonNames("coinBalance")
    val coinBalance: Long = 0,
)
