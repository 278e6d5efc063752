/*
 * Writes each emitted playback state into the view model's UI state and leaves the other fields as
 * they were.
 */
package com.example.ui

import com.example.model.MediaPlaybackState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Stands in for [PrimeViewModel]'s playback state `collect { playback -> _uiState.update { it.copy(mediaPlayback = playback) } }` block.
 */
internal class PlaybackStateCollector(
    private val model: PrimeViewModel,
) : FlowCollector<MediaPlaybackState> {
    override suspend fun emit(playback: MediaPlaybackState) {
        // The new value replaces the old playback value rather than merging with it.
        model._uiState.update { state -> state.copy(mediaPlayback = playback) }
    }
}
