/*
 * Request body carrying the admin's username and password, serialized by a generated Moshi adapter.
 */
package com.example.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdminLoginRequest(
    val username: String,
    val password: String
)
