package com.dalbenia.mobile.domain.model

/** Bloom's taxonomy level for a quiz question, with its raw wire string. */
enum class BloomLevel(val raw: String) {
    Remember("remember"),
    Understand("understand"),
    Apply("apply"),
    Analyze("analyze"),
    Evaluate("evaluate"),
    Create("create"),
    Unknown("unknown");

    companion object {
        /**
         * Matching is exact and case-sensitive. Null or unrecognised strings map to Unknown
         * instead of throwing.
         */
        fun fromRaw(value: String?): BloomLevel =
            entries.firstOrNull { it.raw == value } ?: Unknown
    }
}
