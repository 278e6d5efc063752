/*
 * Request body carrying the new access code, serialized by a generated Moshi adapter.
 */
package com.example.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AccessCodeChangeRequest(
    val newAccessCode: String
)
