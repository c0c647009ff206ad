/*
 * Serializable record of one resource's title, file URL, type and byte size, held as Long.
 */
package com.dalbenia.mobile.network.api

import kotlinx.serialization.Serializable

@Serializable
data class CapsuleResourceDto(
    val id: String,
    val title: String,
    val fileUrl: String,
    val fileType: String,
    val fileSizeBytes: Long,
)
