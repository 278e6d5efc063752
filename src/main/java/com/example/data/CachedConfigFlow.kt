/*
 * Adapts a preferences flow into a flow of RemoteConfigPayload, emitting one payload per upstream
 * preferences snapshot.
 */
package com.example.data

import androidx.datastore.preferences.core.Preferences
import com.example.model.RemoteConfigPayload
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CachedConfigFlow(
    private val upstream: Flow<Preferences>,
    private val repository: ConfigRepository
) : Flow<RemoteConfigPayload> {

    override suspend fun collect(collector: FlowCollector<RemoteConfigPayload>) {
        // Parsing is delegated to CachedConfigCollector, which needs the repository for its
        // configAdapter.
        upstream.collect(CachedConfigCollector(collector, repository))
    }
}
