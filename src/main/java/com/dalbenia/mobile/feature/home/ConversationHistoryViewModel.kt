/*
 * Drives the conversation history screen through one ConversationsUiState flow that each action
 * updates by copying it. The signed-in user keeps the header fields current from construction
 * onward. load fills the list and the VIP flag. search and clearSearch share one cancellable job.
 * open and closeDetail manage the thread and discard replies for threads no longer selected.
 */
package com.dalbenia.mobile.feature.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.domain.model.User
import com.dalbenia.mobile.domain.repository.AssistantRepository
import com.dalbenia.mobile.domain.repository.AuthRepository
import com.dalbenia.mobile.domain.repository.SummitRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Owns the full conversation inbox: list, debounced server-backed search, and the opened thread.
 */
class ConversationHistoryViewModel(
    private val assistant: AssistantRepository,
    authRepository: AuthRepository,
    private val summit: SummitRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(ConversationsUiState())
    val state: StateFlow<ConversationsUiState> = _state.asStateFlow()

    private var searchJob: Job? = null

    init {
        // Runs for the ViewModel's lifetime. A null user yields an empty role, a null avatar and
        // the fallback name from nameOf.
        authRepository.currentUser.onEach { user ->
            _state.update {
                it.copy(
                    name = nameOf(user),
                    role = user?.role.orEmpty(),
                    initials = initialsOf(user),
                    avatarUrl = user?.avatarUrl,
                )
            }
        }.launchIn(viewModelScope)
    }

    /** Initial fetch. Entitlements piggyback but must not fail the page if they error. */
    fun load() {
        // Clears a previous failure first so that a retry shows loading rather than the old error.
        _state.update { it.copy(loading = true, failed = false) }
        viewModelScope.launch {
            val result = assistant.fetchConversations()
            if (result is AppResult.Success) {
                val rows = result.data
                _state.update { it.copy(loading = false, conversations = rows) }
            }
            if (result is AppResult.Failure) {
                _state.update { it.copy(loading = false, failed = true) }
            }
        }
        // Launched separately so that a slow or failed entitlement call neither delays nor fails
        // the list. On failure isVip keeps its prior value.
        viewModelScope.launch {
            val result = summit.fetchEntitlements()
            if (result is AppResult.Success) {
                val e = result.data
                _state.update { it.copy(isVip = e.isVip) }
            }
        }
    }

    /** Debounced 300 ms; a blank query clears the results, a shorter one than 2 chars is ignored. */
    fun search(query: String) {
        // The untrimmed query is stored as typed. Trimming applies only to the length check and to
        // the request.
        _state.update { it.copy(searchQuery = query) }
        // Cancel before branching so a stale pending search can never overwrite newer state. A
        // one-character query cancels, turns searching off and leaves the previous results shown.
        searchJob?.cancel()
        when {
            query.isBlank() -> _state.update { it.copy(searching = false, searchResults = emptyList()) }
            // For example, "  ab " trims to "ab", which has length 2, so it is searched after the
            // delay.
            query.trim().length >= 2 -> searchJob = viewModelScope.launch {
                // A new query within 300 ms cancels this job while it waits here, so no request is
                // sent for intermediate keystrokes. searching turns true only after the wait.
                delay(300)
                _state.update { it.copy(searching = true) }
                val result = assistant.searchConversations(query.trim())
                if (result is AppResult.Success) {
                    val rows = result.data
                    _state.update { it.copy(searching = false, searchResults = rows) }
                }
                if (result is AppResult.Failure) {
                    // A failed search shows no results rather than stale ones.
                    _state.update { it.copy(searching = false, searchResults = emptyList()) }
                }
            }
            else -> _state.update { it.copy(searching = false) }
        }
    }

    fun clearSearch() {
        searchJob?.cancel()
        _state.update { it.copy(searchQuery = "", searching = false, searchResults = emptyList()) }
    }

    fun open(id: String) {
        // Clearing detail up front stops the previous thread's messages from showing while the new
        // one loads.
        _state.update { it.copy(selectedId = id, detailLoading = true, detail = emptyList()) }
        viewModelScope.launch {
            val result = assistant.fetchConversation(id)
            if (result is AppResult.Success) {
                val c = result.data
                // The selectedId check drops late replies. After open("a") then open("b"), the
                // reply for a arrives while selectedId is b and leaves state unchanged. The same
                // happens after closeDetail.
                _state.update { if (it.selectedId == id) it.copy(detailLoading = false, detail = c) else it }
            }
            if (result is AppResult.Failure) {
                _state.update { if (it.selectedId == id) it.copy(detailLoading = false) else it }
            }
        }
    }

    fun closeDetail() {
        _state.update { it.copy(selectedId = null, detail = emptyList()) }
    }

    /**
     * Prefers displayName, then fullName, skipping blank values. A blank displayName falls through
     * to fullName.
     */
    private fun nameOf(user: User?): String =
        user?.displayName?.takeIf { it.isNotBlank() }
            ?: user?.fullName?.takeIf { it.isNotBlank() }
            ?: "Estudiante"
}
