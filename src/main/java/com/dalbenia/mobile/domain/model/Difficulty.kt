package com.dalbenia.mobile.domain.model

/** Difficulty level; [fromRaw] falls back to [Unknown] for unrecognized values. */
enum class Difficulty(val raw: String) {
    Beginner("beginner"),
    Intermediate("intermediate"),
    Advanced("advanced"),
    Expert("expert"),
    Unknown("unknown");

    companion object {
        /**
         * Matching is exact and case-sensitive, so null or "Beginner" both yield Unknown.
         */
        fun fromRaw(value: String?): Difficulty =
            entries.firstOrNull { it.raw == value } ?: Unknown
    }
}
