/*
 * Stores a DarkModePreference under USER_DARK_MODE as its value, which DarkModeCollector reads
 * back through fromValue.
 */
package com.example.data

import androidx.datastore.preferences.core.MutablePreferences
import com.example.model.DarkModePreference

private fun setUserDarkModeEdit(
    preferences: MutablePreferences,
    mode: DarkModePreference,
) {
    preferences[ConfigRepository.Keys.USER_DARK_MODE] = mode.value
}
