/*
 * Routes a tab's link clicks by scheme and host, and turns page lifecycle events into progress and
 * error callbacks tagged with the tab id. Contact schemes and other non-web schemes go to
 * launchExternalOrFallback, and WhatsApp web links go to tryLaunchWhatsApp. Plain http(s) links
 * stay in the WebView. When a page finishes, a PrimeTouchWebView flagged for desktop view gets a
 * viewport script; then progress 100 is reported and cookies are flushed.
 */
package com.example.ui.components

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * [WebViewClient] for a tab that hands contact and non-web links to external apps
 * and reports page progress and main-frame errors.
 */
class PrimeWebViewClient(
    private val context: Context,
    private val onExternalContactFallback: (String) -> Unit,
    private val onProgressUpdate: (tabId: String, title: String?, progress: Int, isLoading: Boolean, canBack: Boolean, canForward: Boolean) -> Unit,
    private val tabId: String,
    private val onWebError: (String, String) -> Unit
) : WebViewClient() {

    /**
     * Link policy:
     * - tel/mailto/sms/whatsapp schemes and other non-http(s) links are launched externally.
     * - WhatsApp web links open the WhatsApp app when possible.
     * - http(s) links stay in the WebView.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A null request or URL returns false, so the WebView loads it as usual.
        val urlStr = request?.url?.toString() ?: return false
        // A missing scheme becomes empty, which fails the http/https test below and so is sent
        // external unless a WhatsApp host matches.
        val scheme = request.url.scheme?.lowercase() ?: ""

        return when {
            // Contact schemes are tested first, so a whatsapp: link is handled here and never
            // reaches the host check.
            scheme in setOf("tel", "mailto", "sms", "whatsapp") -> {
                launchExternalOrFallback(context, urlStr, onExternalContactFallback)
                true // intercepted, WebView doesn't handle
            }
            // Matched as a case-insensitive substring anywhere in the URL, so a query string
            // containing wa.me/ also matches.
            urlStr.contains("wa.me/", ignoreCase = true) ||
            urlStr.contains("api.whatsapp.com", ignoreCase = true) -> {
                // The return inside also exits shouldOverrideUrlLoading itself with false; only a
                // successful launch reaches the true below.
                tryLaunchWhatsApp(context, urlStr).also { launched ->
                    // If the app could not be launched, let the WebView load the link itself
                    if (!launched) return false
                }
                true
            }
            // Reached only by URLs that none of the cases above matched, such as intent: or
            // market: links.
            scheme !in setOf("http", "https") -> {
                launchExternalOrFallback(context, urlStr, onExternalContactFallback)
                true
            }
            else -> false // standard web stays in webview
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // Progress is reported as a fixed 15 at start and 100 at finish; no intermediate values
        // come from this class.
        onProgressUpdate(tabId, view?.title, 15, true, view?.canGoBack() == true, view?.canGoForward() == true)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        // The viewport script is injected before the finished callback fires.
        injectDesktopViewport(view)
        onProgressUpdate(tabId, view?.title, 100, false, view?.canGoBack() == true, view?.canGoForward() == true)
        CookieManager.getInstance().flush()
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // Only main-frame failures are reported
        if (request?.isForMainFrame == true) {
            // A missing or blank error description is replaced with the fixed message.
            onWebError(tabId, error?.description?.toString().orEmpty().ifBlank { "Unable to reach Northwind Learning Center." })
        }
    }

    private fun injectDesktopViewport(view: WebView?) {
        // Does nothing for plain WebViews or when the desktop flag is off.
        if (view is PrimeTouchWebView && view.configuredDesktopView) {
            // Inject script that sets a wide desktop viewport on the page
            view.evaluateJavascript(
                """
                (function() {
                    var meta = document.querySelector('meta[name="viewport"]');
                    if (!meta) {
                        meta = document.createElement('meta');
                        meta.name = 'viewport';
                        document.head.appendChild(meta);
                    }
                    meta.setAttribute('content', 'width=1200, initial-scale=0.35, minimum-scale=0.25, maximum-scale=5.0, user-scalable=yes');
                })();
                """.trimIndent(),
                null
            )
        }
    }

}

/** Opens [urlStr] in an external app; when no app can take it, [onFallback] gets a message. */
private fun launchExternalOrFallback(context: Context, urlStr: String, onFallback: (String) -> Unit) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlStr)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        onFallback("No app can open $urlStr")
    }
}

/** Opens a WhatsApp web link in the WhatsApp app; returns false when it is not installed. */
private fun tryLaunchWhatsApp(context: Context, urlStr: String): Boolean {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlStr))
        .setPackage("com.whatsapp")
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    return try {
        context.startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        false
    }
}
