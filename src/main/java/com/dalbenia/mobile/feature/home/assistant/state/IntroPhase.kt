/*
 * Lists the home chat intro phases behind ChatUiState's intro flags.
 */
package com.dalbenia.mobile.feature.home.assistant.state

enum class IntroPhase { Idle, Awakening, Greeting, Ready }
