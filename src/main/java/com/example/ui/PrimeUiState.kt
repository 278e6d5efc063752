/*
 * Keeps the whole screen state in one immutable value, with defaults for a fresh start: the "home"
 * tab is selected, the splash is showing and no overlay is open. Two computed properties read from
 * this value: the web metadata of the selected tab, and its navigation entry.
 */
package com.example.ui

import com.example.model.AdminAuthState
import com.example.model.DarkModePreference
import com.example.model.DeviceCapabilitiesState
import com.example.model.DownloadProgressState
import com.example.model.DownloadedItem
import com.example.model.MediaPlaybackState
import com.example.model.NavItemConfig
import com.example.model.OverlayScreen
import com.example.model.RemoteConfigPayload

data class PrimeUiState(
    val config: RemoteConfigPayload = RemoteConfigPayload(),
    val selectedNavId: String = "home",
    val adHocUrl: String? = null,
    val adHocRequestId: Long = 0L,
    val tabStates: Map<String, TabWebMeta> = emptyMap(),
    val effectiveDarkMode: DarkModePreference = DarkModePreference.SYSTEM,
    val isFullscreen: Boolean = false,
    val showSplash: Boolean = true,
    val activeOverlay: OverlayScreen = OverlayScreen.NONE,
    val downloads: List<DownloadedItem> = emptyList(),
    val activeDownload: DownloadProgressState? = null,
    val activeViewerItem: DownloadedItem? = null,
    val mediaPlayback: MediaPlaybackState = MediaPlaybackState(),
    val deviceState: DeviceCapabilitiesState = DeviceCapabilitiesState(),
    val adminAuth: AdminAuthState = AdminAuthState(),
    val isRefreshingConfig: Boolean = false,
    val snackbarMessage: String? = null
) {
    /**
     * Falls back to a default TabWebMeta when the selected id has no entry, so this is never null.
     */
    val activeTabMeta: TabWebMeta
        get() = tabStates[selectedNavId] ?: TabWebMeta()

    /**
     * Uses the first enabled item when no id matches, and is null only if neither lookup finds an
     * item.
     */
    val activeNavItem: NavItemConfig?
        get() = config.navigation.firstOrNull { it.id == selectedNavId }
            ?: config.navigation.firstOrNull { it.enabled }
}
