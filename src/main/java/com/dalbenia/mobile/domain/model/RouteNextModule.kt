/*
 * Immutable reference to a module by its id, with a title and the field n.
 */
package com.dalbenia.mobile.domain.model

data class RouteNextModule(
    val id: String,
    val n: String,
    val title: String
)
