package com.dalbenia.mobile.domain.auth

/**
 * Why the local session was terminated.
 */
enum class SessionEndReason {
  /**
   * Declaration order fixes each constant's ordinal, so reordering changes any ordinal-based
   * value.
   */
  RefreshRevoked,

  RefreshMissing,

  RefreshExpired,
}
