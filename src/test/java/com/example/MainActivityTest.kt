/*
 * Checks that the splash shows right after onCreate and goes away once the activity has been
 * started, resumed and made visible.
 */
package com.example

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsWithSplashThenHidesIt() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        val viewModel = controller.get().primeViewModel()
        assertTrue(viewModel.uiState.value.showSplash)
        controller.start().resume().visible()
        idleUntil { !viewModel.uiState.value.showSplash }
    }
}
