/*
 * Writes each dark mode preference emitted by a flow into the view model's UI state, changing only
 * the dark mode field.
 */
package com.example.ui

import com.example.model.DarkModePreference
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Stands in for [PrimeViewModel]'s dark mode `collect { mode -> _uiState.update { it.copy(...) } }` block.
 */
internal class DarkModeCollector(
    private val model: PrimeViewModel,
) : FlowCollector<DarkModePreference> {
    /**
     * update re-applies the copy if the state changed at the same time, so other fields are kept.
     */
    override suspend fun emit(mode: DarkModePreference) = model._uiState.update { state ->
        state.copy(
            effectiveDarkMode = mode,
        )
    }
}
