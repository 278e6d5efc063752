/*
 * Immutable playback snapshot: active item, playing flag, and millisecond position and duration.
 */
package com.example.model

data class MediaPlaybackState(
    val activeItem: DownloadedItem? = null,
    val isPlaying: Boolean = false,
    val currentPositionMs: Int = 0,
    val durationMs: Int = 1,
)
