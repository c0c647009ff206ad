package com.dalbenia.mobile.domain.auth

/**
 * Ends the current session for the given [SessionEndReason].
 */
interface SessionInvalidator {
  /**
   * Suspending, so it can only be called from a coroutine or another suspend function.
   */
  suspend fun invalidateSession(reason: SessionEndReason)
}
