package com.dalbenia.mobile.common

// No-op on Android.
internal fun prewarmKeyboard() = Unit
