package com.example.ui

/**
 * Page state of a tab: title, load progress, navigation availability and last error.
 */
data class TabWebMeta(
    val title: String = "Sample Learning Hub",
    val progress: Int = 0,
    val isLoading: Boolean = false,
    val canGoBack: Boolean = false,
    val canGoForward: Boolean = false,
    val error: String? = null,
)
