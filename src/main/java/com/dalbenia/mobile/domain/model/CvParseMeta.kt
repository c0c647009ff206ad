/*
 * Metadata about a parsed CV file: its type and its page, word and character counts.
 */
package com.dalbenia.mobile.domain.model

data class CvParseMeta(
    val fileType: String,
    val pageCount: Int,
    val wordCount: Int,
    val charCount: Int
)
