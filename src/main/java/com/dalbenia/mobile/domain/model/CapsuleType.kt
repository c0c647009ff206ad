/*
 * Capsule kinds, each keyed by its raw string label.
 */
package com.dalbenia.mobile.domain.model

enum class CapsuleType(val raw: String) {
    Video("video"),
    Article("article"),
    Interactive("interactive"),
    Unknown("unknown");

    companion object {
        /**
         * Matching is exact and case-sensitive, so null, unmatched or differently cased values all
         * yield Unknown.
         */
        fun fromRaw(value: String?) = values().find { it.raw == value } ?: Unknown
    }
}
