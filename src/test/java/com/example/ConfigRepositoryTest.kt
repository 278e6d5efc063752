/*
 * Covers ConfigRepository's cache rules using the stub server. A fetched config is cached, and a
 * save the server rejects leaves the cache unchanged. A cached fullscreenDefault drives the view
 * model while the user has made no choice. Unparsable cached JSON reads back as a default
 * RemoteConfigPayload.
 */
package com.example

import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.example.data.ConfigRepository
import com.example.data.primeDataStore
import com.example.model.AppSettingsConfig
import com.example.model.RemoteConfigPayload
import com.example.ui.PrimeViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigRepositoryTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val repository = ConfigRepository(app)

    @Test
    fun cachesOnlyConfigsTheServerAccepts() = runBlocking {
        StubServer().use { server ->
            val url = server.apiUrl
            // A successful fetch caches its payload, so the flow's first value equals it.
            val payload = repository.fetchRemoteConfig(url).getOrThrow()
            assertEquals(payload, repository.cachedConfigFlow.first())
            // With a bad token the server refuses the save, and the edited updatedAt must not
            // reach the cache.
            assertTrue(repository.saveRemoteConfig(url, "not-a-token", payload.copy(updatedAt = "edited")).isFailure)
            assertEquals(payload, repository.cachedConfigFlow.first())
        }
    }

    @Test
    fun serverFullscreenDefaultAppliesUntilTheUserChooses() {
        // No user fullscreen choice is stored, so the cached server default is the only input.
        runBlocking { repository.saveCachedConfig(RemoteConfigPayload(settings = AppSettingsConfig(fullscreenDefault = true))) }
        val viewModel = PrimeViewModel(app)
        idleUntil { viewModel.uiState.value.config.settings.fullscreenDefault }
        assertTrue(viewModel.uiState.value.isFullscreen)
    }

    @Test
    fun corruptCachedConfigFallsBackToDefaults() = runBlocking {
        // Writing straight to the DataStore key skips the repository's serializer, which lets
        // invalid JSON be planted.
        app.primeDataStore.edit { it[ConfigRepository.Keys.CACHED_CONFIG_JSON] = "{not json" }
        assertEquals(RemoteConfigPayload(), repository.cachedConfigFlow.first())
    }
}
