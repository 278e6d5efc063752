/*
 * Fetches remote config using the API base URL from the initial payload, and changes state only
 * when the fetch succeeds.
 */
package com.example.ui

import com.example.model.RemoteConfigPayload

/**
 * Stands in for [PrimeViewModel]'s init-time
 * `configRepository.fetchRemoteConfig(...).onSuccess { }` lambda.
 */
internal class ApplyRemoteConfigBlock(
    private val initialConfig: RemoteConfigPayload,
    private val model: PrimeViewModel,
) {
    suspend fun invoke() {
        // A failed fetch leaves the UI state untouched, with no error recorded here.
        model.configRepository.fetchRemoteConfig(initialConfig.settings.apiBaseUrl).onSuccess { config ->
            model.applyRemoteConfigToState(config)
        }
    }
}
