/*
 * Adapts each auth state emitted upstream into a Boolean, forwarding true only for the
 * Authenticated state and false for every other state.
 */
package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.data.auth.AuthManager

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits whether the current auth state is authenticated.
 */
internal class AuthStateFlowCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<AuthManager.AuthState> {
    override suspend fun emit(value: AuthManager.AuthState) {
        collector.emit(value == AuthManager.AuthState.Authenticated)
    }
}
