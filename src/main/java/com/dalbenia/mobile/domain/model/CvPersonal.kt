/*
 * The personal section of a CvExtraction, holding only the full name.
 */
package com.dalbenia.mobile.domain.model

data class CvPersonal(
    val fullName: String
)
