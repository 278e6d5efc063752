/*
 * Logs the admin out: it makes the server logout call only when a token is present, then resets
 * the admin auth part of the UI state.
 */
package com.example.ui

import com.example.model.AdminAuthState
import kotlinx.coroutines.flow.update

/**
 * Stands in for [PrimeViewModel.adminLogout]'s coroutine: notifies the server when a token is held,
 * then resets the admin auth state.
 */
internal class AdminLogoutBlock(
    private val token: String?,
    private val model: PrimeViewModel,
    private val apiUrl: String,
) {
    suspend fun invoke() {
        // A null, empty or whitespace-only token skips the network call.
        if (!token.isNullOrBlank()) {
            // The result is ignored; the local state is cleared either way.
            model.configRepository.adminLogout(apiUrl, token)
        }
        // This runs only after the server call returns, so a slow logout delays the reset.
        model._uiState.update { state ->
            state.copy(adminAuth = AdminAuthState())
        }
    }
}
