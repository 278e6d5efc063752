package com.example

import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.example.data.ConfigRepository
import com.example.data.primeDataStore
import com.example.model.RemoteConfigPayload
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
    fun serverRefusesBadLoginsTokensAndShortCodes() = runBlocking {
        StubServer().use { server ->
            val url = server.apiUrl
            assertTrue(repository.adminLogin(url, "admin", "wrong").isFailure)
            val payload = repository.fetchRemoteConfig(url).getOrThrow()
            assertTrue(repository.saveRemoteConfig(url, "not-a-token", payload).isFailure)

            val token = repository.adminLogin(url, " admin ", "stub-admin-pass").getOrThrow().token!!
            assertTrue(repository.changeAccessCode(url, token, "12").isFailure)
            assertTrue(repository.changeAccessCode(url, token, "97531").isSuccess)
            assertTrue(repository.verifyAccessCode(url, "97531").getOrThrow())
            assertTrue(repository.adminLogout(url, token).isSuccess)
            assertTrue(repository.saveRemoteConfig(url, token, payload).isFailure)
        }
    }

    @Test
    fun corruptCachedConfigFallsBackToDefaults() = runBlocking {
        app.primeDataStore.edit { it[ConfigRepository.Keys.CACHED_CONFIG_JSON] = "{not json" }
        assertEquals(RemoteConfigPayload(), repository.cachedConfigFlow.first())
    }
}
