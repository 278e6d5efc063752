/*
 * Clears the holder's stored WebViews when Compose disposes the effect that returned this result.
 */
package com.example.ui.components

import androidx.compose.runtime.DisposableEffectResult

/**
 * Dispose result that clears all stored tab WebViews when the container leaves composition.
 */
class WebViewDisposeEffect(private val controllerHolder: WebViewControllerHolder) : DisposableEffectResult {
    override fun dispose() {
        controllerHolder.clearAll()
    }
}
