/*
 * Top-level configuration document; every field has a default, so missing JSON keys fall back to
 * it.
 */
package com.example.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RemoteConfigPayload(
    val settings: AppSettingsConfig = AppSettingsConfig(),
    val navigation: List<NavItemConfig> = defaultNavigationItems(),
    val updatedAt: String = "",
)
