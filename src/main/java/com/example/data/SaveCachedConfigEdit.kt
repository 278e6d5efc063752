/*
 * Stores the given JSON string, unparsed, under CACHED_CONFIG_JSON in a preferences edit.
 */
package com.example.data

import androidx.datastore.preferences.core.MutablePreferences

private fun saveCachedConfigEdit(
    preferences: MutablePreferences,
    json: String,
) {
    preferences[ConfigRepository.Keys.CACHED_CONFIG_JSON] = json
}
