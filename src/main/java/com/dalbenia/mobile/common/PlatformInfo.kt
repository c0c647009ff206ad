package com.dalbenia.mobile.common

import android.os.Build

/**
 * The device the app runs on: named in the User-Agent header and in the onboarding's device data.
 */
class PlatformInfo {
    val osName: String = "Android"
    val osVersion: String = Build.VERSION.RELEASE.orEmpty()
    val deviceModel: String = Build.MODEL.orEmpty()

    /**
     * True on the SDK's emulator images, where the host machine is reached as 10.0.2.2.
     */
    fun isEmulator(): Boolean =
        Build.FINGERPRINT.orEmpty().startsWith("generic") ||
            Build.HARDWARE in setOf("goldfish", "ranchu") ||
            Build.PRODUCT.orEmpty().contains("sdk")
}
