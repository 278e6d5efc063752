package com.example

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsWithSplashThenShowsFirstEnabledTab() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        val activity = controller.get()
        val viewModel = activity.primeViewModel()
        assertTrue(viewModel.uiState.value.showSplash)
        controller.start().resume().visible()

        idleUntil { !viewModel.uiState.value.showSplash && activity.webViews().isNotEmpty() }
        val state = viewModel.uiState.value
        val first = state.config.navigation.first { it.enabled }
        assertEquals(first.id, state.selectedNavId)
        assertTrue(activity.webViews().any { shadowOf(it).lastLoadedUrl == first.url })
    }
}
