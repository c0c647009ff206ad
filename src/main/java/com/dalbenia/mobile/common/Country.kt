/*
 * Plain immutable value holding a country's iso, name and dialCode.
 */
package com.dalbenia.mobile.common

data class Country(
    val iso: String,
    val name: String,
    val dialCode: String,
)
