package com.dalbenia.mobile.feature.home.assistant.state

/** Rol del emisor de un mensaje de transcript. */
enum class Role { User, Assistant }
