package com.example

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.model.DarkModePreference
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
    fun tabTapSelectsTabAndThemeButtonCyclesDarkMode() {
        val viewModel = rule.activity.pastSplash()

        rule.onNodeWithText("Result").performClick()
        rule.waitForIdle()
        assertEquals("result", viewModel.uiState.value.selectedNavId)

        val before = viewModel.uiState.value.effectiveDarkMode
        rule.onNodeWithContentDescription("Dark mode").performClick()
        idleUntil { viewModel.uiState.value.effectiveDarkMode != before }
        assertEquals(DarkModePreference.DARK, viewModel.uiState.value.effectiveDarkMode)
    }
}
