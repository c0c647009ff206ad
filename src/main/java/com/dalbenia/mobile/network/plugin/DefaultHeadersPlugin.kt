package com.dalbenia.mobile.network.plugin

import com.dalbenia.mobile.common.PlatformInfo
import com.dalbenia.mobile.network.NetworkConfig
import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.request.header

/**
 * Adds the default base URL and the headers (X-Client-Type, User-Agent,
 * Accept-Language, Accept) that every backend call carries.
 */
internal fun HttpClientConfig<*>.installDefaultHeaders(
    config: NetworkConfig,
    platformInfo: PlatformInfo,
) {
    install(DefaultRequest) {
        url(config.baseUrl)
        header("X-Client-Type", "mobile")
        // Combines the configured agent with the OS, e.g. userAgent "app/2", osName "Android",
        // osVersion "14" gives "app/2 (Android 14)".
        header(
            "User-Agent",
            "${config.userAgent} (${platformInfo.osName} ${platformInfo.osVersion})",
        )
        header("Accept-Language", config.acceptLanguage)
        header("Accept", "application/json")
    }
}
