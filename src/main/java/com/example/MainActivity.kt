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
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.model.DarkModePreference
import com.example.model.OverlayScreen
import com.example.service.PrimeMediaService
import com.example.ui.PrimeViewModel
import com.example.ui.theme.PrimeGATheme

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
        val isRotation = this.isChangingConfigurations
        val isFinishing = this.isFinishing
        if (!isRotation && !isFinishing) {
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
        // Intents without the extra are ignored, and so are unknown targets.
        val target = intent?.getStringExtra("extra_nav_target") ?: return
        when (target) {
            "home" -> viewModel.selectNavigationById("home")
            "portal" -> viewModel.selectNavigationById("portal")
            "downloads" -> viewModel.openOverlay(OverlayScreen.DOWNLOADS)
        }
    }
}
