/*
 * Holds one wallet movement and derives a signed amount from its direction string.
 */
package com.dalbenia.mobile.domain.model

/**
 * Any direction other than exactly "debit", including other casing, keeps the amount positive, so
 * 500 credited stays 500.
 */
data class WalletMovement(
    val id: String,
    val direction: String,
    val amount: Long,
    val type: String,
    val reference: String,
    val createdAt: String,
) {
    // Debits count as negative amounts.
    val signedAmount: Long
        get() = if (direction == "debit") -amount else amount
}
