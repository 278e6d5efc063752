/*
 * Checks that the first enabled tab's WebView loads that tab's URL. A main-frame error reported to
 * its client must show the error view with the error's description. Retry must hide that view and
 * clear the tab's error in state.
 */
package com.example

import android.webkit.WebResourceError
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrimeWebViewContainerTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun activeTabLoadsItsUrlAndRetryClearsTheErrorView() {
        val viewModel = rule.activity.primeViewModel()
        // first throws if no tab is enabled.
        val first = viewModel.uiState.value.config.navigation.first { it.enabled }
        idleUntil { !viewModel.uiState.value.showSplash && rule.activity.webViews().isNotEmpty() }
        // The WebView is picked by its last loaded URL because the window may hold others.
        val webView = rule.activity.webViews().single { shadowOf(it).lastLoadedUrl == first.url }

        // WebResourceError is abstract, so an anonymous subclass supplies the code and
        // description.
        val error = object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription(): CharSequence = "net::ERR_NAME_NOT_RESOLVED"
        }
        // Calling the client directly reports the failure the way the WebView would.
        shadowOf(webView).webViewClient.onReceivedError(webView, mainFrameRequest(first.url), error)
        rule.waitForIdle()
        rule.onNodeWithText("This page could not be loaded").assertIsDisplayed()
        rule.onNodeWithText("net::ERR_NAME_NOT_RESOLVED").assertIsDisplayed()

        rule.onNodeWithText("Retry").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("This page could not be loaded").assertDoesNotExist()
        assertNull(viewModel.uiState.value.activeTabMeta.error)
    }
}
