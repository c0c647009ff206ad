package com.dalbenia.mobile.network.dto.cv

import kotlinx.serialization.Serializable

/** Metadata file đã parse. */
@Serializable
data class CvParseMetaDto(
    val fileType: String = "",
    val pageCount: Int = 0,
    val wordCount: Int = 0,
    val charCount: Int = 0,
)
