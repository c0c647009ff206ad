/*
 * Immutable settings for network calls: base URL, three millisecond timeouts, logging flag and
 * header values.
 */
package com.dalbenia.mobile.network

data class NetworkConfig(
    val baseUrl: String,
    val connectTimeoutMillis: Long = 30_000,
    val socketTimeoutMillis: Long = 30_000,
    val requestTimeoutMillis: Long = 60_000,
    val enableLogging: Boolean = false,
    val userAgent: String = "DALBENIA-Mobile/1.0",
    val acceptLanguage: String = "es"
)
