/*
 * Hosts the Compose UI driven by PrimeViewModel's state, choosing the dark or light theme from the
 * stored preference or the system setting, and hiding the system bars only in fullscreen with no
 * overlay or viewer open. Notification intents carrying a navigation target are passed to the view
 * model, both at creation and when a new intent arrives. While the activity is stopped, and not
 * rotating or finishing, PrimeMediaService shows a minimized control notification. The
 * notification is cancelled again on start and when the activity finishes.
 */
package com.example

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.example.model.DarkModePreference
import com.example.model.OverlayScreen
import com.example.model.defaultNavigationItems
import com.example.service.PrimeMediaService
import com.example.ui.PrimeViewModel
import com.example.ui.components.AdaptiveAcademyScaffold
import com.example.ui.components.PrimeWebViewContainer
import com.example.ui.components.SplashOverlay
import com.example.ui.components.WebViewControllerHolder
import com.example.ui.screens.AdminPortalScreen
import com.example.ui.screens.DownloadsScreen
import com.example.ui.screens.InAppMediaViewer
import com.example.ui.screens.SettingsAndDeviceScreen
import com.example.ui.theme.PrimeGATheme
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    private val viewModel: PrimeViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        handleNotificationNavigationIntent(intent)
        setContent {
            val uiState by viewModel.uiState.collectAsStateWithLifecycle()
            val systemDark = isSystemInDarkTheme()
            // SYSTEM defers to isSystemInDarkTheme, so the theme follows device changes for as
            // long as the preference stays SYSTEM.
            val isDarkTheme = when (uiState.effectiveDarkMode) {
                DarkModePreference.DARK -> true
                DarkModePreference.LIGHT -> false
                DarkModePreference.SYSTEM -> systemDark
            }
            // Keyed on the three fields read inside, so the bars are re-evaluated whenever any of
            // them changes; for example, opening an overlay while fullscreen brings the bars back.
            LaunchedEffect(uiState.isFullscreen, uiState.activeOverlay, uiState.activeViewerItem) {
                val controller = WindowCompat.getInsetsController(window, window.decorView)
                
                val shouldHideSystemBars = uiState.isFullscreen &&
                        uiState.activeOverlay == OverlayScreen.NONE &&
                        uiState.activeViewerItem == null

                if (shouldHideSystemBars) {
                    // An edge swipe shows the bars transiently without leaving fullscreen.
                    controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                    controller.hide(WindowInsetsCompat.Type.systemBars())
                } else {
                    controller.show(WindowInsetsCompat.Type.systemBars())
                }
            }
            PrimeGATheme(darkTheme = isDarkTheme) {
                PrimeGAAppRoot(viewModel = viewModel, isDarkTheme = isDarkTheme)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent means later reads of the intent see the newest extras.
        setIntent(intent)
        handleNotificationNavigationIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        PrimeMediaService.cancelMinimizedControlNotification(this)
    }

    override fun onStop() {
        super.onStop()
        // Rotation and finishing are excluded so the notification appears only when the app moves
        // to the background.
        if (!isChangingConfigurations && !isFinishing) {
            val state = viewModel.uiState.value
            // Falls back to "Home" when no navigation item is active.
            val itemLabel = state.activeNavItem?.label ?: "Home"
            val pageTitle = state.activeTabMeta.title
            PrimeMediaService.showMinimizedControlNotification(this, itemLabel, pageTitle)
        }
    }

    override fun onDestroy() {
        if (isFinishing) {
            PrimeMediaService.cancelMinimizedControlNotification(this)
        }
        super.onDestroy()
    }

    private fun handleNotificationNavigationIntent(intent: Intent?) {
        // Intents without the extra are ignored, and so are unknown targets. On a cold start the
        // target waits for the splash, under which the cached config picks its first tab.
        val target = intent?.getStringExtra("extra_nav_target") ?: return
        lifecycleScope.launch {
            viewModel.uiState.first { !it.showSplash }
            when (target) {
                "home" -> viewModel.selectNavigationById("home")
                "portal" -> viewModel.selectNavigationById("portal")
                "downloads" -> viewModel.openOverlay(OverlayScreen.DOWNLOADS)
            }
        }
    }
}

/*
 * Renders the app's whole root screen from one UI state collected from PrimeViewModel, stacking an
 * adaptive scaffold with tab WebViews, an optional overlay screen, a media viewer, a splash and a
 * snackbar host inside one Box. User actions go back to the view model as method calls. WebView
 * navigation (back, forward, reload) goes instead through one remembered WebViewControllerHolder,
 * shared by the toolbar callbacks, the system back handler and the WebView container. Two effects
 * react to state: one asks for runtime permissions once the splash hides, the other shows a
 * snackbar message and then clears it. Later Box children draw above earlier ones, so the order of
 * the blocks below sets what covers what.
 */

/**
 * isDarkTheme comes from the caller and is passed to the scaffold and WebView container, while the
 * settings screen gets the stored preference uiState.effectiveDarkMode instead.
 */
@Composable
internal fun PrimeGAAppRoot(viewModel: PrimeViewModel, isDarkTheme: Boolean) {
    // Collection pauses while the lifecycle is below STARTED, and each new state emission
    // recomposes this function.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Remembered so the same host lives across recompositions; a fresh host on each pass would
    // drop a snackbar that is still showing.
    val snackbarHostState = remember { SnackbarHostState() }
    // Kept across recompositions so the back handler and the toolbar lambdas act on the same
    // holder that is handed to PrimeWebViewContainer as controllerHolder.
    val webController = remember { WebViewControllerHolder() }

    // Controlled Permissions launcher
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { viewModel.markPermissionsPrompted() }

    // Trigger permission request after splash disappears
    LaunchedEffect(uiState.showSplash) {
        // The effect also runs on first composition, while the splash is still showing, so the
        // flag is checked again here; it restarts each time showSplash changes value.
        if (!uiState.showSplash) {
            // Whether to prompt is decided by the view model; this block only launches the
            // request.
            if (viewModel.shouldAutoPromptPermissions()) {
                // The launcher's result callback ignores which permissions were granted and only
                // calls markPermissionsPrompted.
                permissionLauncher.launch(viewModel.deviceMonitor.requiredRuntimePermissions())
            }
        }
    }

    // Intercept and render alerts gracefully
    LaunchedEffect(uiState.snackbarMessage) {
        // Read once into a local so the blank check and showSnackbar use the same value.
        val msg = uiState.snackbarMessage
        if (!msg.isNullOrBlank()) {
            // showSnackbar suspends until the snackbar is dismissed or times out. If a new message
            // arrives first, the key changes, this coroutine is cancelled and the clearMessage
            // call below is skipped for the old message.
            snackbarHostState.showSnackbar(msg)
            // Runs only after the snackbar has finished showing, so the message stays in state for
            // the whole time it is visible.
            viewModel.clearMessage()
        }
    }

    // Back Button Tabs Management mapping
    val activeMeta = uiState.activeTabMeta
    // Falls back to the first default navigation item when none is active; first() throws if that
    // default list is empty.
    val activeNav = uiState.activeNavItem ?: defaultNavigationItems().first()

    // Back navigates the active tab's WebView when no overlay or viewer is shown
    BackHandler(
        enabled = (uiState.activeOverlay == OverlayScreen.NONE && uiState.activeViewerItem == null && activeMeta.canGoBack)
    ) {
        // The handler is enabled only with no overlay, no viewer and canGoBack true; in every
        // other case back goes to whatever handler or default comes next.
        webController.goBack()
    }

    // Children are drawn in order: scaffold, then overlay, then viewer, then splash, then snackbar
    // host on top.
    Box(modifier = Modifier.fillMaxSize()) {
        // Main Container Adaptive body shell
        AdaptiveAcademyScaffold(
            settings = uiState.config.settings,
            navItems = uiState.config.navigation,
            selectedNavId = uiState.selectedNavId,
            isDarkTheme = isDarkTheme,
            isFullscreen = uiState.isFullscreen,
            canGoBack = activeMeta.canGoBack,
            canGoForward = activeMeta.canGoForward,
            downloadsCount = uiState.downloads.size,
            activePlayback = uiState.mediaPlayback,
            onNavSelect = { viewModel.selectNavigation(it) },
            onBackClick = { webController.goBack() },
            onForwardClick = { webController.goForward() },
            onReloadClick = { webController.reload() },
            onOpenDownloadsClick = { viewModel.openOverlay(OverlayScreen.DOWNLOADS) },
            onThemeToggleClick = { viewModel.cycleDarkMode() },
            onFullscreenToggleClick = { viewModel.toggleFullscreen() },
            onSettingsClick = { viewModel.openOverlay(OverlayScreen.SETTINGS) },
            onTogglePlayPauseClick = { viewModel.toggleAudioPlayPause() },
            onStopPlaybackClick = { viewModel.stopAudioPlayback() },
            onExpandOrOpenPlaybackClick = { viewModel.openDownloadedItem(it) }
        ) {
            // Tab WebViews
            PrimeWebViewContainer(
                activeNav = activeNav,
                allNavs = uiState.config.navigation,
                settings = uiState.config.settings,
                isDarkTheme = isDarkTheme,
                isLoading = activeMeta.isLoading,
                loadProgress = activeMeta.progress,
                webError = activeMeta.error,
                controllerHolder = webController,
                onTabStateChanged = { tId, title, prog, load, cBack, cFwd ->
                    viewModel.updateTabWebState(tId, title, prog, load, cBack, cFwd)
                },
                onTabErrorStateUpdate = { tId, msg ->
                    viewModel.reportTabWebError(tId, msg)
                },
                onClearErrorStateUpdate = { tId ->
                    viewModel.clearTabWebError(tId)
                },
                onDownloadRequested = { url, ua, cd, mime ->
                    viewModel.startDownload(url, ua, cd, mime)
                },
                onJsBlobBase64Captured = { name, mime, b64 ->
                    viewModel.saveBase64Download(name, mime, b64)
                },
                onOpenDownloadsRequested = {
                    viewModel.openOverlay(OverlayScreen.DOWNLOADS)
                },
                onToast = { msg -> viewModel.showMessage(msg) }
            )
        }

        // Screen Overlays
        when (uiState.activeOverlay) {
            // Overlays are drawn over the scaffold, so the tab WebViews stay composed underneath
            // and keep their state.
            OverlayScreen.SETTINGS -> {
                // The same required-permission list used for the startup prompt is passed in here.
                SettingsAndDeviceScreen(
                    settings = uiState.config.settings,
                    darkModePref = uiState.effectiveDarkMode,
                    isFullscreen = uiState.isFullscreen,
                    downloadsCount = uiState.downloads.size,
                    deviceState = uiState.deviceState,
                    runtimePermissions = viewModel.deviceMonitor.requiredRuntimePermissions(),
                    isRefreshingConfig = uiState.isRefreshingConfig,
                    onClose = { viewModel.closeOverlay() },
                    onDarkModeChange = { viewModel.setDarkMode(it) },
                    onFullscreenChange = { viewModel.setFullscreen(it) },
                    onSyncRemoteConfig = { viewModel.syncRemoteConfig() },
                    onOpenDownloads = { viewModel.openOverlay(OverlayScreen.DOWNLOADS) },
                    onOpenAdminPortal = { viewModel.openOverlay(OverlayScreen.ADMIN) },
                    onClearCache = { viewModel.clearWebCacheAndCookies() },
                    onRefreshDeviceState = { viewModel.refreshDeviceCapabilities() },
                    dialPhone = { phone -> viewModel.dialPhone(phone) },
                    openBrowser = { url -> viewModel.openExternalBrowser(url) },
                    onToast = { msg -> viewModel.showMessage(msg) }
                )
            }

            // Opening an item from here calls openDownloadedItem, the same call the scaffold's
            // playback expand action uses.
            OverlayScreen.DOWNLOADS -> {
                // A paused track gives null here, so the list marks a track as active only while
                // it is actually playing.
                DownloadsScreen(
                    downloads = uiState.downloads,
                    activeDownload = uiState.activeDownload,
                    activePlaybackTrackId = if (uiState.mediaPlayback.isPlaying) uiState.mediaPlayback.activeItem?.id else null,
                    onClose = { viewModel.closeOverlay() },
                    onRefresh = { viewModel.refreshDownloads() },
                    onOpenInApp = { viewModel.openDownloadedItem(it) },
                    onShare = { viewModel.shareDownload(it) },
                    onRename = { item, label -> viewModel.renameDownload(item, label) },
                    onDelete = { viewModel.deleteDownload(it) }
                )
            }

            // Reached only through onOpenAdminPortal on the settings screen.
            OverlayScreen.ADMIN -> {
                // onClose reopens SETTINGS rather than calling closeOverlay, so leaving the admin
                // portal returns to the screen it was opened from.
                AdminPortalScreen(
                    config = uiState.config,
                    adminAuth = uiState.adminAuth,
                    onClose = { viewModel.openOverlay(OverlayScreen.SETTINGS) },
                    onVerifyCode = { viewModel.verifyAdminAccessCode(it) },
                    onLoginAdmin = { user, pass -> viewModel.adminLogin(user, pass) },
                    onSaveConfig = { viewModel.saveAdminConfig(it) },
                    onChangeCode = { viewModel.changeAdminAccessCode(it) },
                    onSignOut = { viewModel.adminLogout() }
                )
            }

            // With no overlay only the scaffold shows, and this is also the state in which the
            // back handler can be enabled.
            OverlayScreen.NONE -> {}
        }

        // Viewer Pop Overlay
        if (uiState.activeViewerItem != null) {
            // Placed after the overlay block, so the viewer draws above any overlay screen; the !!
            // relies on the null check just above, which reads the same uiState snapshot.
            InAppMediaViewer(
                item = uiState.activeViewerItem!!,
                playbackState = uiState.mediaPlayback,
                onTogglePlayPause = { viewModel.toggleAudioPlayPause() },
                onSeekTo = { pos -> viewModel.seekAudioTo(pos) },
                onStopAudio = { viewModel.stopAudioPlayback() },
                onClose = { viewModel.closeViewer() },
                onShare = { viewModel.shareDownload(it) },
                onOpenExternal = { viewModel.openExternalDownload(it) }
            )
        }

        // Overlay transient splash screen
        SplashOverlay(
            visible = uiState.showSplash,
            settings = uiState.config.settings
        )

        // Snack alerts
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(start = 16.dp, end = 16.dp, bottom = 84.dp)
        )
    }
}
