/*
 * Opens Settings from the toolbar, picks light mode and turns on fullscreen. It then checks the
 * view model, the switch and the values ConfigRepository has stored.
 */
package com.example

import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.data.ConfigRepository
import com.example.model.DarkModePreference
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsAndDeviceScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun darkModeAndFullscreenSwitchesPersistAndChangeState() {
        val viewModel = rule.activity.pastSplash()
        rule.onNodeWithContentDescription("Settings and Admin").performClick()
        rule.waitForIdle()

        // The option is found by the enum's own label, so a change to the label does not break the
        // lookup.
        rule.onNodeWithText(DarkModePreference.LIGHT.label).performClick()
        rule.onNodeWithText("Fullscreen").performClick()
        // Both changes are awaited together before the switch is checked.
        idleUntil { viewModel.uiState.value.effectiveDarkMode == DarkModePreference.LIGHT && viewModel.uiState.value.isFullscreen }
        rule.onNodeWithText("Fullscreen").assertIsOn()

        // A new repository reads the stored preferences directly, which shows they persisted
        // beyond the view model.
        val repository = ConfigRepository(rule.activity)
        runBlocking {
            assertEquals(DarkModePreference.LIGHT, repository.userDarkModeFlow.first())
            assertEquals(true, repository.userFullscreenFlow.first())
        }
    }
}
