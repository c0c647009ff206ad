/*
 * Id, name and slug of one tool or role in SpecialtyContext.
 */
package com.dalbenia.mobile.domain.repository

data class SpecialtyRef(
    val id: String,
    val name: String,
    val slug: String,
)
