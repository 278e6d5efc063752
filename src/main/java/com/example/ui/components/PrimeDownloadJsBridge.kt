/*
 * Passes each saveBlob call from page script straight to the constructor callback, with the
 * arguments unchanged.
 */
package com.example.ui.components

import android.webkit.JavascriptInterface

/**
 * JavaScript bridge used by the embedded WebView to hand blob downloads over as base64.
 */
internal class PrimeDownloadJsBridge(
    private val onBase64Received: (fileName: String, mimeType: String, base64: String) -> Unit
) {
    /**
     * Without this annotation the method is hidden from page script.
     */
    @JavascriptInterface
    fun saveBlob(fileName: String, mimeType: String, base64Data: String) {
        onBase64Received(fileName, mimeType, base64Data)
    }
}
