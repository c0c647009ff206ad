package com.dalbenia.mobile.common

// No-op on Android.
internal actual fun prewarmKeyboard() = Unit
