/*
 * Request body carrying an access code to verify, serialized by a generated Moshi adapter.
 */
package com.example.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AccessCodeVerifyRequest(
    val accessCode: String
)
