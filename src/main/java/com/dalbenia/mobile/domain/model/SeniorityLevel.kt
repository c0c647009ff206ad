package com.dalbenia.mobile.domain.model

/** Professional seniority level, parsed from its raw string form. */
enum class SeniorityLevel(val raw: String) {
    Junior("junior"),
    Mid("mid"),
    Senior("senior"),
    Lead("lead"),
    Principal("principal"),
    Unknown("unknown");

    /**
     * Matching is exact and case-sensitive, so "Senior" or " mid" yields Unknown.
     */
    companion object {
        /** Unrecognised or null values map to [Unknown]. */
        fun fromRaw(value: String?): SeniorityLevel =
            entries.firstOrNull { it.raw == value } ?: Unknown
    }
}
