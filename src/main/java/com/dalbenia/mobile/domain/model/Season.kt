package com.dalbenia.mobile.domain.model

/** A season with its end date and active flag. */
data class Season(
    val id: String,
    val name: String,
    val endsAt: String,
    val active: Boolean,
) {
    /**
     * Empty, inactive value with blank strings, usable where no season applies.
     */
    companion object {
        val NONE = Season(id = "", name = "", endsAt = "", active = false)
    }
}
