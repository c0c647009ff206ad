package com.dalbenia.mobile.feature.onboarding.platform

/**
 * A file chosen with the system document picker. [mimeType] is blank when the provider doesn't
 * report one, and [sizeBytes] is 0 or less when the size is unknown.
 */
class PickedFile(
    val name: String,
    val mimeType: String,
    val bytes: ByteArray,
    val sizeBytes: Long,
)

/** The CV types the picker offers and the upload accepts: PDF and DOCX. */
val cvMimeTypes: List<String> = listOf(
    "application/pdf",
    "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
)
