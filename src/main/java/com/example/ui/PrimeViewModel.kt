/*
 * Keeps every piece of screen state in one PrimeUiState held by a MutableStateFlow, and each
 * public method changes it with a copy inside update. At startup, init reads the cached config and
 * the user's stored preferences, builds the first state, and fetches the remote config while the
 * splash delay runs; then it hides the splash. Download, sync and admin actions run in
 * viewModelScope coroutines against the repositories and report back through snackbarMessage or the
 * adminAuth fields. Every server call reads settings.apiBaseUrl from the current config, so
 * applying a new config changes where later calls go.
 */
package com.example.ui

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebStorage

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.example.data.ConfigRepository
import com.example.data.DeviceCapabilityMonitor
import com.example.data.DownloadRepository
import com.example.model.AdminAuthState
import com.example.model.DarkModePreference
import com.example.model.DownloadProgressState
import com.example.model.DownloadedFileType
import com.example.model.DownloadedItem
import com.example.model.NavItemConfig
import com.example.model.OverlayScreen
import com.example.model.RemoteConfigPayload
import com.example.service.PrimeMediaService

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

/**
 * ViewModel coordinating all state: Remote configurations, downloads, web-views,
 * theme management, fullscreen preferences, device monitoring and system hooks.
 */
class PrimeViewModel(application: Application) : AndroidViewModel(application) {

    internal val configRepository = ConfigRepository(application)
    /**
     * The download repository reuses the config repository's httpClient, so both repositories make
     * requests through one client.
     */
    val downloadRepository = DownloadRepository(application, configRepository.httpClient)
    val deviceMonitor = DeviceCapabilityMonitor(application)

    /**
     * Every write goes through update, which retries its lambda if another write lands first, so
     * the copies must depend only on the value passed in.
     */
    internal val _uiState = MutableStateFlow(PrimeUiState())
    val uiState: StateFlow<PrimeUiState> = _uiState.asStateFlow()

    /**
     * The user's stored choice wins; a null choice falls back to the config default. For example,
     * null plus a config default that fromValue maps to DARK gives DARK. Eagerly starts collecting
     * at construction, and the value stays SYSTEM until both sources have emitted.
     */
    val darkModeFlow: StateFlow<DarkModePreference> = combine(
        configRepository.userDarkModeFlow,
        configRepository.cachedConfigFlow
    ) { userPref, config ->
        userPref ?: DarkModePreference.fromValue(config.settings.darkModeDefault)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, DarkModePreference.SYSTEM)

    init {
        // Startup order: snapshot cached data, fill state, list downloads, start the remote fetch,
        // wait for the splash, then hide it.
        viewModelScope.launch {
            // first() takes a single snapshot of each flow; later dark-mode changes reach the
            // state through the collector below, not through this block.
            val cachedConfig = configRepository.cachedConfigFlow.first()
            val userDark = configRepository.userDarkModeFlow.first()
            val userFs = configRepository.userFullscreenFlow.first()

            // When no item is enabled, the id falls back to "home".
            val initialNav = cachedConfig.navigation.firstOrNull { it.enabled }

            // The device capabilities are read synchronously here, so the first state the splash
            // covers already holds them.
            _uiState.update { current ->
                current.copy(
                    config = cachedConfig,
                    selectedNavId = initialNav?.id ?: "home",
                    effectiveDarkMode = userDark ?: DarkModePreference.fromValue(cachedConfig.settings.darkModeDefault),
                    isFullscreen = userFs ?: cachedConfig.settings.fullscreenDefault,
                    deviceState = deviceMonitor.inspect()
                )
            }

            // Load downloads directory files concurrently
            refreshDownloads()

            // Delay splash animation screen visibility according to server splash setting
            val delayDuration = cachedConfig.settings.splashDurationMs.coerceIn(900, 3500)

            // Refresh the config from the server while the splash is shown
            launch {
                // This child coroutine runs beside the delay, so the splash does not wait for the
                // network. A failed fetch is ignored and the cached config stays in place.
                configRepository.fetchRemoteConfig(cachedConfig.settings.apiBaseUrl).onSuccess { payload ->
                    applyRemoteConfigToState(payload)
                }
            }

            // The duration is clamped to 900..3500 ms: 500 becomes 900, 5000 becomes 3500, and
            // 2000 stays 2000.
            delay(delayDuration)

            // The splash hides once the delay ends, whether or not the remote fetch has finished.
            _uiState.update { it.copy(showSplash = false) }
        }

        // Observe theme preference changes reactively
        viewModelScope.launch {
            // This collector re-applies the combined preference on each emission, covering both
            // user changes and config default changes.
            darkModeFlow.collect { mode ->
                _uiState.update { it.copy(effectiveDarkMode = mode) }
            }
        }

        // Observe the media audio playback state coming from foreground service
        viewModelScope.launch {
            // Mirrors the service's shared playback state into the UI state for as long as this
            // ViewModel lives.
            PrimeMediaService.playbackState.collect { state ->
                _uiState.update { current ->
                    current.copy(mediaPlayback = state)
                }
            }
        }
    }

    fun selectNavigation(item: NavItemConfig) {
        // Changing tab clears any pending URL and closes the open overlay.
        _uiState.update { it.copy(selectedNavId = item.id, adHocUrl = null, activeOverlay = OverlayScreen.NONE) }
    }

    fun selectNavigationById(navId: String) {
        // An unknown or disabled id falls back to the first enabled item; when none is enabled,
        // nothing changes.
        val target = _uiState.value.config.navigation.firstOrNull { it.id == navId && it.enabled }
            ?: _uiState.value.config.navigation.firstOrNull { it.enabled }
        if (target != null) {
            selectNavigation(target)
        }
    }

    // ---------- Browser/Web View State ----------

    fun updateTabWebState(tabId: String, title: String?, progress: Int, isLoading: Boolean, canGoBack: Boolean, canGoForward: Boolean) {
        // A tab id not seen before starts from a default TabWebMeta. A blank or null title keeps
        // the previous one. The error survives while isLoading is false and is cleared when a load
        // starts. So an error from reportTabWebError outlasts the final "finished" callback, and a
        // reload clears it.
        _uiState.update { current ->
            val currentTabMeta = current.tabStates[tabId] ?: TabWebMeta()
            val newMeta = currentTabMeta.copy(
                title = if (title.isNullOrBlank()) currentTabMeta.title else title,
                progress = progress,
                isLoading = isLoading,
                canGoBack = canGoBack,
                canGoForward = canGoForward,
                error = if (!isLoading) currentTabMeta.error else null
            )
            // Map plus returns a new map with this tab's entry replaced, so the state never
            // mutates a shared map.
            current.copy(tabStates = current.tabStates + (tabId to newMeta))
        }
    }

    fun reportTabWebError(tabId: String, description: String) {
        _uiState.update { current ->
            val currentTabMeta = current.tabStates[tabId] ?: TabWebMeta()
            // Reporting an error also ends the loading state for that tab.
            val newMeta = currentTabMeta.copy(isLoading = false, error = description)
            current.copy(tabStates = current.tabStates + (tabId to newMeta))
        }
    }

    fun clearTabWebError(tabId: String) {
        _uiState.update { current ->
            val currentTabMeta = current.tabStates[tabId] ?: TabWebMeta()
            // Only the error is cleared; progress and navigation flags stay as they were.
            val newMeta = currentTabMeta.copy(error = null)
            current.copy(tabStates = current.tabStates + (tabId to newMeta))
        }
    }

    // ---------- Overlays & Management ----------

    fun openOverlay(screen: OverlayScreen) {
        // Data is refreshed before the overlay opens. refreshDownloads is asynchronous, so the
        // overlay can appear before the new list arrives.
        if (screen == OverlayScreen.DOWNLOADS) {
            refreshDownloads()
        } else if (screen == OverlayScreen.SETTINGS || screen == OverlayScreen.ADMIN) {
            refreshDeviceCapabilities()
        }
        _uiState.update { it.copy(activeOverlay = screen) }
    }

    fun closeOverlay() {
        // Closing always returns to NONE; there is no stack of overlays.
        _uiState.update { it.copy(activeOverlay = OverlayScreen.NONE) }
    }

    fun setDarkMode(mode: DarkModePreference) {
        // The preference is persisted first and then written to state; the darkModeFlow collector
        // will also report the same value.
        viewModelScope.launch {
            configRepository.setUserDarkMode(mode)
            _uiState.update { it.copy(effectiveDarkMode = mode) }
        }
    }

    fun cycleDarkMode() {
        val current = _uiState.value.effectiveDarkMode
        // The cycle runs SYSTEM to DARK to LIGHT and back to SYSTEM.
        val next = when (current) {
            DarkModePreference.SYSTEM -> DarkModePreference.DARK
            DarkModePreference.DARK -> DarkModePreference.LIGHT
            DarkModePreference.LIGHT -> DarkModePreference.SYSTEM
        }
        setDarkMode(next)
        // The message shows at once, while persistence in setDarkMode is still running.
        showMessage("Theme: ${next.label}")
    }

    fun setFullscreen(enabled: Boolean) {
        viewModelScope.launch {
            // The stored user choice later overrides the server default in
            // applyRemoteConfigToState.
            configRepository.setUserFullscreen(enabled)
            _uiState.update { it.copy(isFullscreen = enabled) }
        }
    }

    fun toggleFullscreen() {
        // The new value comes from the current state, not from stored preferences.
        val newValue = !_uiState.value.isFullscreen
        setFullscreen(newValue)
        showMessage(if (newValue) "Fullscreen mode enabled" else "Standard bars shown")
    }

    fun refreshDeviceCapabilities() {
        // inspect() runs on the calling thread each time.
        _uiState.update { it.copy(deviceState = deviceMonitor.inspect()) }
    }

    suspend fun shouldAutoPromptPermissions(): Boolean {
        // This returns true until markPermissionsPrompted has persisted the flag.
        return !configRepository.hasPromptedPermissions()
    }

    fun markPermissionsPrompted() {
        viewModelScope.launch {
            configRepository.markPermissionsPrompted()
            // Capabilities are re-read after marking, so the state reflects whatever the prompt
            // granted.
            refreshDeviceCapabilities()
        }
    }

    // ---------- Downloads Management ----------

    fun refreshDownloads() {
        viewModelScope.launch {
            // The whole list is replaced with whatever the repository returns.
            val items = downloadRepository.listDownloads()
            _uiState.update { it.copy(downloads = items) }
        }
    }

    // Downloads a file requested by the WebView, reporting progress into the UI state
    fun startDownload(
        url: String,
        userAgent: String?,
        contentDisposition: String?,
        mimeType: String?
    ) {
        val appSettings = _uiState.value.config.settings
        // The check uses the config currently in state, so a synced server config can turn
        // downloads off at any time.
        if (!appSettings.downloadsEnabled) {
            showMessage("Downloads are currently disabled by administrator")
            return
        }

        viewModelScope.launch {
            // The progress shows as indeterminate at 0 with a placeholder name until the first
            // callback gives a real file name.
            _uiState.update { it.copy(activeDownload = DownloadProgressState("Preparing download...", 0, true)) }
            
            val result = downloadRepository.downloadFile(
                url = url,
                userAgent = userAgent,
                contentDisposition = contentDisposition,
                mimeType = mimeType,
                onProgress = { progress, indeterminate, fileName ->
                    _uiState.update {
                        // Each callback replaces the whole progress object; update keeps
                        // concurrent writes consistent.
                        it.copy(activeDownload = DownloadProgressState(fileName, progress, indeterminate))
                    }
                }
            )

            // Reset state
            _uiState.update { it.copy(activeDownload = null) }

            // Progress is cleared before this point, so a failure leaves no stale progress bar.
            result.onSuccess { item ->
                refreshDownloads()
                showMessage("Downloaded: ${item.fileName}")
            }.onFailure { e ->
                showMessage("Download failed: ${e.message ?: "Unknown error"}")
            }
        }
    }

    // Base64 download listener handler
    fun saveBase64Download(fileName: String, mimeType: String, base64Data: String) {
        viewModelScope.launch {
            // The decoding and the writing are left to the repository; this method only reports
            // the outcome.
            val result = downloadRepository.saveBase64File(fileName, mimeType, base64Data)
            result.onSuccess { item ->
                refreshDownloads()
                showMessage("Saved: ${item.fileName}")
            }.onFailure { e ->
                showMessage("Save failed: ${e.message ?: "Error"}")
            }
        }
    }

    // Opens a downloaded file in the in-app viewer; audio files also start playback
    fun openDownloadedItem(item: DownloadedItem) {
        // Audio files start playback in the service and also open in the viewer; other types only
        // open in the viewer. The track already in the player opens where it is.
        if (item.fileType == DownloadedFileType.AUDIO && _uiState.value.mediaPlayback.activeItem?.id != item.id) {
            // Start audio playback service
            PrimeMediaService.playAudio(getApplication(), item)
        }
        _uiState.update { it.copy(activeViewerItem = item) }
    }

    fun closeViewer() {
        _uiState.update { it.copy(activeViewerItem = null) }
    }

    fun toggleAudioPlayPause() {
        PrimeMediaService.togglePlayPause(getApplication())
    }

    fun seekAudioTo(ms: Int) {
        PrimeMediaService.seekTo(getApplication(), ms)
    }

    fun stopAudioPlayback() {
        PrimeMediaService.stopPlayback(getApplication())
    }

    fun deleteDownload(item: DownloadedItem) {
        viewModelScope.launch {
            // Stop playing if deleted active track
            if (_uiState.value.mediaPlayback.activeItem?.id == item.id) {
                // Playback stops before the file is removed, so the service is not left holding a
                // deleted track.
                stopAudioPlayback()
            }
            // The repository reports success as a Boolean, so no error detail is available for the
            // failure message.
            val success = downloadRepository.deleteDownload(item)
            if (success) {
                // The viewer closes only if it is showing the deleted item.
                if (_uiState.value.activeViewerItem?.id == item.id) {
                    _uiState.update { it.copy(activeViewerItem = null) }
                }
                refreshDownloads()
                showMessage("Deleted ${item.fileName}")
            } else {
                showMessage("Unable to delete ${item.fileName}")
            }
        }
    }

    fun renameDownload(item: DownloadedItem, newName: String) {
        viewModelScope.launch {
            val result = downloadRepository.renameDownload(item, newName)
            // The message uses the name the repository returned, which may differ from newName.
            result.onSuccess { renamed ->
                refreshDownloads()
                showMessage("Renamed to ${renamed.fileName}")
            }.onFailure { e ->
                showMessage(e.message ?: "Rename failed")
            }
        }
    }

    fun shareDownload(item: DownloadedItem) {
        val context = getApplication<Application>()
        // The chooser wraps the repository's share intent. NEW_TASK is needed because the start
        // comes from the application context rather than an activity.
        val intent = Intent.createChooser(downloadRepository.buildShareIntent(item), "Share ${item.fileName}")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // runCatching turns a missing handler into a toast instead of a crash.
        runCatching {
            context.startActivity(intent)
        }.onFailure {
            showMessage("No app available to share this file")
        }
    }

    fun openExternalDownload(item: DownloadedItem) {
        val context = getApplication<Application>()
        // Unlike sharing, this intent is started directly, without a chooser.
        val intent = downloadRepository.buildOpenExternalIntent(item)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        runCatching {
            context.startActivity(intent)
        }.onFailure {
            showMessage("No external viewer found for ${item.fileName}")
        }
    }

    // ---------- Server Synchronization/ Admin Auth ----------

    fun syncRemoteConfig() {
        viewModelScope.launch {
            // isRefreshingConfig is set before the request and cleared after either outcome.
            _uiState.update { it.copy(isRefreshingConfig = true) }
            val apiUrl = _uiState.value.config.settings.apiBaseUrl
            val result = configRepository.fetchRemoteConfig(apiUrl)
            
            result.onSuccess { payload ->
                applyRemoteConfigToState(payload)
                showMessage("Synced live settings from server")
            }.onFailure { e ->
                showMessage("Server sync unavailable: ${e.message}")
            }
            _uiState.update { it.copy(isRefreshingConfig = false) }
        }
    }

    fun verifyAdminAccessCode(accessCode: String) {
        // Blank input is rejected locally, without a network call or the authenticating flag.
        if (accessCode.isBlank()) {
            _uiState.update { it.copy(adminAuth = it.adminAuth.copy(accessCodeError = "Enter the admin access code")) }
            return
        }

        viewModelScope.launch {
            // Clearing accessCodeError here removes the previous attempt's message while the new check
            // runs.
            _uiState.update { it.copy(adminAuth = it.adminAuth.copy(isVerifyingAccessCode = true, accessCodeError = null)) }
            val apiUrl = _uiState.value.config.settings.apiBaseUrl
            
            val result = configRepository.verifyAccessCode(apiUrl, accessCode)
            result.onSuccess {
                _uiState.update {
                    // On success isCodeVerified becomes true; the result's value itself is not
                    // used.
                    it.copy(adminAuth = it.adminAuth.copy(isVerifyingAccessCode = false, isAccessCodeVerified = true, accessCodeError = null))
                }
            }.onFailure { e ->
                _uiState.update {
                    it.copy(adminAuth = it.adminAuth.copy(isVerifyingAccessCode = false, accessCodeError = e.message ?: "Invalid access code"))
                }
            }
        }
    }

    fun adminLogin(username: String, password: String) {
        if (username.isBlank() || password.isBlank()) {
            // Both fields are checked before any request is made.
            _uiState.update { it.copy(adminAuth = it.adminAuth.copy(errorMessage = "Enter both username and password")) }
            return
        }

        viewModelScope.launch {
            _uiState.update {
                // The previous error and success text are cleared so only this attempt's outcome
                // shows.
                it.copy(adminAuth = it.adminAuth.copy(isLoading = true, errorMessage = null, statusMessage = null))
            }
            val apiUrl = _uiState.value.config.settings.apiBaseUrl
            
            val result = configRepository.adminLogin(apiUrl, username, password)
            result.onSuccess { res ->
                _uiState.update {
                    // If the server returns no username, the typed one is used for display.
                    it.copy(
                        adminAuth = it.adminAuth.copy(
                            isAuthenticated = true,
                            token = res.token,
                            username = res.username ?: username,
                            isLoading = false,
                            errorMessage = null,
                            statusMessage = "Authenticated as ${res.username ?: username}"
                        )
                    )
                }
                // Refetch the config after logging in
                val configPayload = configRepository.fetchRemoteConfig(apiUrl).getOrNull()
                // The config is refetched with the new session; a failed refetch is ignored and
                // the login stays valid.
                if (configPayload != null) {
                    applyRemoteConfigToState(configPayload)
                }
            }.onFailure { e ->
                _uiState.update {
                    it.copy(adminAuth = it.adminAuth.copy(isLoading = false, errorMessage = e.message ?: "Login failed"))
                }
            }
        }
    }

    /**
     * This launches its own coroutine, so callers return before the config is in state. In
     * saveAdminConfig the success message can therefore appear before the new config lands.
     */
    internal fun applyRemoteConfigToState(remote: RemoteConfigPayload) {
        viewModelScope.launch {
            // A fullscreen choice made by the user wins over the server default
            val userFullscreen = configRepository.userFullscreenFlow.first()
            val currentSelectedNavId = _uiState.value.selectedNavId
            
            // Keep the current navigation item if still enabled, otherwise fall back to the first enabled one
            val selected = remote.navigation.firstOrNull { it.enabled && it.id == currentSelectedNavId }
                ?: remote.navigation.firstOrNull { it.enabled }
            
            // The current tab is kept if the new config still enables it. Otherwise the first
            // enabled item is chosen; if none is enabled, the old id stays. Example: "news"
            // disabled remotely with "home" enabled gives "home".
            _uiState.update { current ->
                current.copy(
                    config = remote,
                    selectedNavId = selected?.id ?: current.selectedNavId,
                    // Setting defaults if user didn't hold overrides
                    isFullscreen = userFullscreen ?: remote.settings.fullscreenDefault
                )
            }
        }
    }

    fun saveAdminConfig(updatedPayload: RemoteConfigPayload) {
        // Without a token this returns silently, with no message.
        val token = _uiState.value.adminAuth.token ?: return
        val apiUrl = _uiState.value.config.settings.apiBaseUrl
        
        viewModelScope.launch {
            _uiState.update {
                // isLoading also serves as the busy flag for saves.
                it.copy(adminAuth = it.adminAuth.copy(isLoading = true, errorMessage = null, statusMessage = null))
            }
            
            val result = configRepository.saveRemoteConfig(apiUrl, token, updatedPayload)
            result.onSuccess { saved ->
                applyRemoteConfigToState(saved)
                // The saved payload returned by the server is applied rather than the one that was
                // sent.
                _uiState.update {
                    it.copy(adminAuth = it.adminAuth.copy(isLoading = false, statusMessage = "Configuration saved to server and synced to app"))
                }
            }.onFailure { e ->
                _uiState.update {
                    it.copy(adminAuth = it.adminAuth.copy(isLoading = false, errorMessage = e.message ?: "Failed to save configuration"))
                }
            }
        }
    }

    fun changeAdminAccessCode(newCode: String) {
        val token = _uiState.value.adminAuth.token ?: return
        val apiUrl = _uiState.value.config.settings.apiBaseUrl
        // The length is checked after trimming, so "  ab  " counts as 2 and is rejected; newCode
        // itself is sent as given.
        if (newCode.trim().length < 4) {
            _uiState.update { it.copy(adminAuth = it.adminAuth.copy(errorMessage = "Access code must be at least 4 characters")) }
            return
        }
        
        viewModelScope.launch {
            _uiState.update {
                it.copy(adminAuth = it.adminAuth.copy(isLoading = true, errorMessage = null, statusMessage = null))
            }
            val result = configRepository.changeAccessCode(apiUrl, token, newCode)
            result.onSuccess { msg ->
                _uiState.update {
                    // The success text is whatever message the repository returns.
                    it.copy(adminAuth = it.adminAuth.copy(isLoading = false, statusMessage = msg))
                }
            }.onFailure { e ->
                _uiState.update {
                    it.copy(adminAuth = it.adminAuth.copy(isLoading = false, errorMessage = e.message ?: "Failed to update access code"))
                }
            }
        }
    }

    fun adminLogout() {
        // Token and URL are captured before launching, so later state changes do not affect this
        // logout.
        val token = _uiState.value.adminAuth.token
        val apiUrl = _uiState.value.config.settings.apiBaseUrl
        
        viewModelScope.launch {
            // The server logout result is not checked; the local reset happens in every case.
            if (token != null) {
                configRepository.adminLogout(apiUrl, token)
            }
            // Fully reset back to user frontend mode
            _uiState.update {
                // A fresh AdminAuthState drops the token, login and verification, so the admin
                // screens need the access code again.
                it.copy(adminAuth = AdminAuthState(isAccessCodeVerified = false))
            }
            showMessage("Logged out successfully")
        }
    }

    // Web platform clean actions
    fun clearWebCacheAndCookies() {
        // Any exception is swallowed, and the confirmation message is shown whether or not
        // clearing worked. flush writes the cookie removal to storage.
        runCatching {
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
            WebStorage.getInstance().deleteAllData()
        }
        showMessage("Browser cache and cookies cleared")
    }

    fun dialPhone(phone: String) {
        val context = getApplication<Application>()
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        // Failures are ignored.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        runCatching {
            context.startActivity(intent)
        }
    }

    fun openExternalBrowser(url: String) {
        val context = getApplication<Application>()
        // The URL is parsed as given; if no app can handle it, the failure is swallowed.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        runCatching {
            context.startActivity(intent)
        }
    }

    fun showMessage(msg: String) {
        // StateFlow does not emit a value equal to the current one, so the UI must call
        // clearMessage after showing a toast or the same text cannot appear twice in a row.
        _uiState.update { it.copy(snackbarMessage = msg) }
    }

    fun clearMessage() {
        // Reset after display so the next message always counts as a change.
        _uiState.update { it.copy(snackbarMessage = null) }
    }
}
