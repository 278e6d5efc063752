/*
 * Runs the admin portal flow against the Python stub server: an access-code check, login, a config
 * save, then a separate fetch to confirm that the server stored the change. The stub's URL reaches
 * the view model only through the cached config written before PrimeViewModel is built, so that
 * order must hold.
 */
package com.example

import androidx.test.core.app.ApplicationProvider
import com.example.data.ConfigRepository
import com.example.model.AppSettingsConfig
import com.example.model.RemoteConfigPayload
import com.example.ui.PrimeViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdminPortalTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own stub process with a fresh
     * state file. stop destroys that process afterwards.
     */
    private val server = StubServer()

    @After
    fun stop() = server.close()

    @Test
    fun accessCodeLoginSaveAndReadBack() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val repository = ConfigRepository(app)
        // The cache is written before the view model is created, and the wait below confirms that
        // the view model picked up this apiBaseUrl.
        runBlocking { repository.saveCachedConfig(RemoteConfigPayload(settings = AppSettingsConfig(apiBaseUrl = server.apiUrl))) }
        val viewModel = PrimeViewModel(app)
        idleUntil { viewModel.uiState.value.config.settings.apiBaseUrl == server.apiUrl }

        // The stub rejects the first code with "Invalid access code" and accepts the second. Each
        // result is awaited through adminAuth because the checks complete asynchronously.
        viewModel.verifyAdminAccessCode("1111")
        idleUntil { viewModel.uiState.value.adminAuth.accessCodeError != null }
        assertEquals("Invalid access code", viewModel.uiState.value.adminAuth.accessCodeError)
        assertFalse(viewModel.uiState.value.adminAuth.isAccessCodeVerified)
        viewModel.verifyAdminAccessCode("2468")
        idleUntil { viewModel.uiState.value.adminAuth.isAccessCodeVerified }

        viewModel.adminLogin("admin", "stub-admin-pass")
        idleUntil { viewModel.uiState.value.adminAuth.isAuthenticated }
        // Only the presence of a token is checked, not its value.
        assertNotNull(viewModel.uiState.value.adminAuth.token)

        val config = viewModel.uiState.value.config
        // The wait needs both the new versionName and isLoading false, so the read-back below does
        // not race the save.
        viewModel.saveAdminConfig(config.copy(settings = config.settings.copy(versionName = "9.9.9")))
        idleUntil { viewModel.uiState.value.config.settings.versionName == "9.9.9" && !viewModel.uiState.value.adminAuth.isLoading }

        // Fetching straight from the repository bypasses the view model, so the assertion sees
        // what the stub persisted.
        val readBack = runBlocking { repository.fetchRemoteConfig(server.apiUrl) }
        assertTrue(readBack.isSuccess)
        assertEquals("9.9.9", readBack.getOrThrow().settings.versionName)
    }
}
