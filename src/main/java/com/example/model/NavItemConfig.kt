/*
 * Describes one navigation entry; when iconKey is not given, it takes the id's value.
 */
package com.example.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NavItemConfig(
    val id: String,
    val label: String,
    val url: String,
    val iconKey: String = id,
    val enabled: Boolean = true,
    val desktopView: Boolean = false,
)
