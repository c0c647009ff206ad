package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.data.auth.AuthManager

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Exposes whether the session is authenticated, re-emitting on every auth
 * state change.
 */
private class AuthStateFlow(
    private val upstream: Flow<AuthManager.AuthState>
) : Flow<Boolean> {
    /**
     * Each collect subscribes to upstream separately and maps values one to one, without
     * deduplication.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(
            AuthStateFlowCollector(collector)
        )
    }
}
