/*
 * Sets the HAS_PROMPTED_PERMISSIONS key to true in a mutable preferences edit.
 */
package com.example.data

import androidx.datastore.preferences.core.MutablePreferences

private suspend fun markPermissionsPromptedEdit(
    preferences: MutablePreferences,
) {
    preferences[ConfigRepository.Keys.HAS_PROMPTED_PERMISSIONS] = true
}
