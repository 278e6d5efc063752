package com.example.model

/**
 * Admin access code and login UI state.
 */
data class AdminAuthState(
    val isAccessCodeVerified: Boolean = false,
    val isVerifyingAccessCode: Boolean = false,
    val accessCodeError: String? = null,

    val isAuthenticated: Boolean = false,
    val token: String? = null,
    val username: String? = null,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val statusMessage: String? = null
)
