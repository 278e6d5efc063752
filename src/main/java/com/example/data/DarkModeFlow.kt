/*
 * Maps a preferences flow to the stored dark-mode choice through DarkModeCollector, emitting null
 * when the key is absent.
 */
package com.example.data

import androidx.datastore.preferences.core.Preferences
import com.example.model.DarkModePreference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DarkModeFlow(private val upstream: Flow<Preferences>) : Flow<DarkModePreference?> {
    override suspend fun collect(collector: FlowCollector<DarkModePreference?>) {
        upstream.collect(DarkModeCollector(collector))
    }
}
