package com.dalbenia.mobile.domain.repository

import com.dalbenia.mobile.domain.model.User

/** The session material a successful login / OAuth / verification yields. */
data class AuthSession(val user: User, val accessToken: String, val refreshToken: String)
