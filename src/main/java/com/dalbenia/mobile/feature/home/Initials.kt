package com.dalbenia.mobile.feature.home

import com.dalbenia.mobile.domain.model.User

/** Up to two uppercase initials, one per word: "Ana María Pérez" gives "AM", a blank name "". */
fun initialsOf(name: String): String =
    name.trim().split(' ').filter { it.isNotBlank() }.take(2).joinToString("") { it.first().uppercase() }

/** Initials of the user's display name, else of the full name; "" when signed out. */
fun initialsOf(user: User?): String =
    initialsOf(user?.displayName?.takeIf { it.isNotBlank() } ?: user?.fullName.orEmpty())

@JvmName("initialsOfReceiver")
fun User?.initialsOf(): String = initialsOf(this)
