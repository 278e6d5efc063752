/*
 * Lists the overlay screens that can be shown, with NONE for no overlay.
 */
package com.example.model

enum class OverlayScreen {
    NONE,
    DOWNLOADS,
    SETTINGS,
    ADMIN,
}
