/*
 * Access flags for summit content; every field has a default, so a no-argument value gives no
 * access and the "libre" tier.
 */
package com.dalbenia.mobile.domain.model

data class SummitEntitlements(
    val courseAccess: Boolean = false,
    val tier: String = "libre", // "libre" | "vip"
    val canCourseCert: Boolean = false,
    val canSummitCert: Boolean = false,
) {
    /**
     * Exact, case-sensitive match, so "VIP" is not VIP.
     */
    val isVip: Boolean get() = tier == "vip"
}
