/*
 * Writes the fullscreen Boolean under USER_FULLSCREEN in a mutable preferences edit.
 */
package com.example.data

import androidx.datastore.preferences.core.MutablePreferences

private fun setUserFullscreenEdit(
    preferences: MutablePreferences,
    enabled: Boolean,
) {
    preferences[ConfigRepository.Keys.USER_FULLSCREEN] = enabled
}
