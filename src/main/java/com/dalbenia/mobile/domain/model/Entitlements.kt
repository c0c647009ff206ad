/*
 * Four Boolean flags default to false, so any argument left out at construction is false.
 */
package com.dalbenia.mobile.domain.model

data class Entitlements(
    val courseAccess: Boolean = false,
    val summitQr: Boolean = false,
    val summitCertificate: Boolean = false,
    val courseCertificate: Boolean = false
)
