/*
 * Lists three dark-mode choices, each pairing a stored value with a display label.
 */
package com.example.model

// ============================================================
// Enum: Dark Mode Preference
// ============================================================
enum class DarkModePreference(val value: String, val label: String) {
    SYSTEM("system", "System"),
    LIGHT("light", "Light"),
    DARK("dark", "Dark");

    companion object {
        /**
         * Matches ignoring case, so "DARK" gives DARK; null or unknown text gives SYSTEM.
         */
        fun fromValue(value: String?) = entries.find { it.value.equals(value, ignoreCase = true) } ?: SYSTEM
    }
}
