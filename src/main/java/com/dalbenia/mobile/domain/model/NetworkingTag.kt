/*
 * Immutable value with id, key, label, a color string and an integer order.
 */
package com.dalbenia.mobile.domain.model

data class NetworkingTag(
    val id: String,
    val key: String,
    val label: String,
    val color: String,
    val order: Int,
)
