/*
 * Admin login reply whose fields all have defaults, so absent JSON keys give false or null.
 */
package com.example.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdminLoginResponse(
    val success: Boolean = false,
    val token: String? = null,
    val username: String? = null,
    val message: String? = null
)
