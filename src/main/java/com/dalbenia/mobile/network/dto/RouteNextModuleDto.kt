/*
 * Serializable next-module record; every field defaults to an empty string, so missing JSON keys
 * still decode.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class RouteNextModuleDto(val id: String = "", val n: String = "", val title: String = "")
