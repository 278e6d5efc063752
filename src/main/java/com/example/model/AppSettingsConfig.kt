/*
 * Holds the app's settings as one immutable value that can be read from JSON; every property has a
 * default, so an empty JSON object still gives a complete configuration.
 */
package com.example.model

import com.squareup.moshi.JsonClass

/**
 * Moshi's code generation builds the adapter for this class at compile time, and a key missing
 * from the JSON leaves that property at its default, so a partial payload overrides only the keys
 * it holds; navigationLayout and darkModeDefault are plain strings that Moshi does not check
 * against any set of allowed values.
 */
@JsonClass(generateAdapter = true)
data class AppSettingsConfig(
    val appName: String = "SAMPLE-LI",
    val academyName: String = "Sample Learning Institute",
    val logoUrl: String = "https://www.school.example/portal2/assets/img/logo.png",
    val apiBaseUrl: String = "https://www.school.example/api.php",
    val fullscreenDefault: Boolean = false,
    val navigationLayout: String = "bottom",
    val splashSoundEnabled: Boolean = true,
    val darkModeDefault: String = "system",
    val pullToRefreshEnabled: Boolean = true,
    val zoomEnabled: Boolean = true,
    val downloadsEnabled: Boolean = true,
    val fileUploadEnabled: Boolean = true,
    val javaScriptEnabled: Boolean = true,
    val geolocationEnabled: Boolean = true,
    val showFloatingToolbar: Boolean = true,
    val maintenanceMode: Boolean = false,
    val maintenanceMessage: String = "We are currently performing scheduled portal maintenance. Please check back shortly.",
    val splashDurationMs: Long = 1600L,
    val versionName: String = "8.8.8",
    
    // Developer info
    val developerName: String = "Sample Dev Studio",
    val developerPhone: String = "+15550100000",
    val developerWebsite: String = "https://devstudio.example"
)
