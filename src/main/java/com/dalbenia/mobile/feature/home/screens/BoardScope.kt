package com.dalbenia.mobile.feature.home.screens

/**
 * File-private, so only code in this file can refer to these scopes.
 */
private enum class BoardScope { Global, Temporada }
