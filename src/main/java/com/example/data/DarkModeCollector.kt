/*
 * Reads the raw USER_DARK_MODE value from each snapshot and forwards it, decoded, downstream.
 */
package com.example.data

import androidx.datastore.preferences.core.Preferences
import com.example.model.DarkModePreference
import kotlinx.coroutines.flow.FlowCollector

class DarkModeCollector(private val collector: FlowCollector<DarkModePreference?>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val raw = value[ConfigRepository.Keys.USER_DARK_MODE]
        // An absent key emits null without calling fromValue; every snapshot emits, even when the
        // value is unchanged.
        collector.emit(raw?.let { DarkModePreference.fromValue(it) })
    }
}
