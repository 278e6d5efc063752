/*
 * JSON envelope with a success flag, an optional message and an optional payload, all defaulted.
 */
package com.example.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GenericApiResponse(
    val success: Boolean = false,
    val message: String? = null,
    val data: RemoteConfigPayload? = null
)
