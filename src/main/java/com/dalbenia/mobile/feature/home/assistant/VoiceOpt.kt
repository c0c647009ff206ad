package com.dalbenia.mobile.feature.home.assistant

/**
 * label alone may repeat across genders; gender tells such entries apart.
 */
data class VoiceOpt(val label: String, val gender: VGender, val voice: String)
