/*
 * Decodes the cached config JSON in each preferences snapshot and passes exactly one non-null
 * payload downstream.
 */
package com.example.data

import androidx.datastore.preferences.core.Preferences
import com.example.model.RemoteConfigPayload
import kotlinx.coroutines.flow.FlowCollector

class CachedConfigCollector(
    private val collector: FlowCollector<RemoteConfigPayload>,
    private val repository: ConfigRepository
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        val cachedJson = value[ConfigRepository.Keys.CACHED_CONFIG_JSON]
        // Absent or blank strings skip the adapter, so "  " goes straight to the default.
        val parsed = if (cachedJson.isNullOrBlank()) {
            null
        } else {
            // runCatching turns adapter exceptions into null, so malformed JSON does not throw out
            // of emit.
            runCatching { repository.configAdapter.fromJson(cachedJson) }.getOrNull()
        }
        // Missing or unparseable cached JSON falls back to the default payload.
        collector.emit(parsed ?: RemoteConfigPayload())
    }
}
