package com.dalbenia.mobile.feature.home.screens

/** The leaderboard scopes of the Juegos tab. */
internal enum class BoardScope { Global, Temporada }
