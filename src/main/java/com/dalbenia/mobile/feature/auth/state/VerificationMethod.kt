/*
 * Enumerates three verification methods: Otp, MagicLink and WhatsApp.
 */
package com.dalbenia.mobile.feature.auth.state

enum class VerificationMethod { Otp, MagicLink, WhatsApp }
