package com.dalbenia.mobile.common

/**
 * Warms up the platform's soft keyboard before a text field first takes focus.
 */
internal expect fun prewarmKeyboard()
