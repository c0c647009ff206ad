/*
 * Maps raw status strings to enum entries.
 */
package com.dalbenia.mobile.domain.model

/** Estado editorial de un contenido. */
enum class PublishStatus(val raw: String) {
    Draft("draft"),
    Published("published"),
    Archived("archived"),
    Unknown("unknown");

    companion object {
        /**
         * Case-sensitive exact match; null or unrecognized input, such as "Draft", returns
         * Unknown.
         */
        fun fromRaw(value: String?): PublishStatus =
            entries.firstOrNull { it.raw == value } ?: Unknown
    }
}
