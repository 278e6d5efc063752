/*
 * Holds the reply flag, optional payload and message, each defaulted when absent.
 */
package com.example.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ApiConfigResponse(
    val success: Boolean = false,
    val data: RemoteConfigPayload? = null,
    val message: String? = null
)
