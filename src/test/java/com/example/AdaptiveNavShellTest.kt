/*
 * Drives MainActivity under Robolectric with a Compose test rule to check the navigation shell. A
 * tab tap changes selectedNavId, and the dark-mode toolbar button still responds while a message
 * is on screen. In rail layout, the tab labels stay hidden until the sidebar is opened from its
 * handle. Each test first waits out the splash, then checks the results in PrimeViewModel's
 * uiState as well as on screen.
 */
package com.example

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.model.DarkModePreference
import com.example.model.OverlayScreen
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdaptiveNavShellTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun tabTapSelectsTabAndThemeButtonCyclesDarkModeUnderAMessage() {
        // pastSplash runs the main looper until showSplash is false, so the tabs exist before the
        // click.
        val viewModel = rule.activity.pastSplash()

        rule.onNodeWithText("Result").performClick()
        rule.waitForIdle()
        // waitForIdle flushes the click's recomposition before the selection is read back from
        // uiState.
        assertEquals("result", viewModel.uiState.value.selectedNavId)

        // A message on screen must not take the toolbar's taps.
        viewModel.showMessage("Saved")
        rule.waitForIdle()
        rule.onNodeWithText("Saved").assertExists()
        // The mode before the tap is captured because the test does not assume a starting mode. It
        // waits for any change, then requires the result to be DARK.
        val before = viewModel.uiState.value.effectiveDarkMode
        rule.onNodeWithContentDescription("Dark mode").performClick()
        // Polling with idleUntil, rather than a single waitForIdle, lets the change land however
        // many looper turns it takes.
        idleUntil { viewModel.uiState.value.effectiveDarkMode != before }
        assertEquals(DarkModePreference.DARK, viewModel.uiState.value.effectiveDarkMode)
    }

    @Test
    fun railSidebarOpensFromHandleSelectsTabAndReachesSettings() {
        val viewModel = rule.activity.pastSplash()
        val config = viewModel.uiState.value.config
        // Setting navigationLayout to "rail" through applyRemoteConfigToState changes the shell in
        // place, without a server round trip.
        viewModel.applyRemoteConfigToState(config.copy(settings = config.settings.copy(navigationLayout = "rail")))
        rule.waitForIdle()

        // In rail layout the tab labels are absent until the sidebar is opened.
        rule.onNodeWithText("Result").assertDoesNotExist()
        rule.onNodeWithContentDescription("Open navigation sidebar").performClick()
        rule.onNodeWithText("Result").performClick()
        rule.waitForIdle()
        assertEquals("result", viewModel.uiState.value.selectedNavId)

        // Closing the sidebar removes the labels again, as the next assertion checks.
        rule.onNodeWithContentDescription("Close sidebar").performClick()
        rule.onNodeWithText("Result").assertDoesNotExist()
        rule.onNodeWithContentDescription("Open navigation sidebar").performClick()
        // The sidebar's entry comes before the toolbar's button of the same name.
        rule.onAllNodesWithContentDescription("Settings and Admin").onFirst().performClick()
        rule.waitForIdle()
        assertEquals(OverlayScreen.SETTINGS, viewModel.uiState.value.activeOverlay)
    }
}
