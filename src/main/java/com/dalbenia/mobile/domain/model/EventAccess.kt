package com.dalbenia.mobile.domain.model

data class EventAccess(
    val allowed: Boolean,
    val role: String,
    val tier: String,
    val tag: String,
    val pass: String,
    val entitlements: Entitlements,
    // Sesiones/ponentes del evento a los que el usuario tiene acceso.
    val attendances: List<Attendance> = emptyList()
) {
    val isVip: Boolean get() = tier == "vip"
    /**
     * Default when no access is known: not allowed, tier "libre", so isVip is false.
     */
    companion object { val EMPTY = EventAccess(false, "", "libre", "", "", Entitlements()) }
}
