package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

/** Один спонсор в составе тира. */
@Serializable
data class SponsorDto(
    val id               : String = "",
    val tierId           : String = "",
    val name             : String = "",
    val logoUrl          : String = "",
    val category         : String = "",
    val scope            : String = "",
    val description      : String = "",
    val website          : String = "",
    val standLocation    : String = "",
    val displayOrder     : Int    = 0,
    val visible          : Boolean = true,
)
