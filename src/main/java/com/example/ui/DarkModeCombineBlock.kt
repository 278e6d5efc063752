/*
 * Chooses the effective dark mode: the user's own choice if one is set, otherwise the remote
 * default.
 */
package com.example.ui

import com.example.model.DarkModePreference
import com.example.model.RemoteConfigPayload

/**
 * Stands in for [PrimeViewModel]'s `darkModeFlow` `combine(...) { userPref, remoteConfig -> userPref ?: DarkModePreference.fromValue(...) }` lambda.
 */
internal class DarkModeCombineBlock {
    /**
     * If userPref is null, the remote darkModeDefault is used; any non-null userPref wins.
     */
    operator fun invoke(userPref: DarkModePreference?, remoteConfig: RemoteConfigPayload): DarkModePreference =
        userPref ?: DarkModePreference.fromValue(remoteConfig.settings.darkModeDefault)
}
