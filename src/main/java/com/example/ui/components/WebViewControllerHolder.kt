/*
 * Keeps one PrimeTouchWebView per tab id, created lazily through getOrPut, and sends back, forward
 * and reload to the view of activeTabId. Navigation calls do nothing while the active tab has no
 * stored view.
 */
package com.example.ui.components

/**
 * Maintains the embedded WebView instances indexed by navigation tab identifiers.
 */
class WebViewControllerHolder {
    private val tabWebViews = mutableMapOf<String, PrimeTouchWebView>()
    /**
     * Starts as home; activeWebView returns null until a view is stored under this id.
     */
    var activeTabId: String = "home"

    /** Returns the tab's WebView, creating it with [factory] if needed; the flag is true when newly created. */
    fun getOrPut(tabId: String, factory: () -> PrimeTouchWebView): Pair<PrimeTouchWebView, Boolean> {
        val existing = tabWebViews[tabId]
        // The factory runs only for an unseen id; the false flag tells the caller the view was
        // reused.
        if (existing != null) return existing to false
        val newView = factory()
        tabWebViews[tabId] = newView
        return newView to true
    }

    /** Returns all tab WebViews by tab id. */
    fun allWebViews(): Map<String, PrimeTouchWebView> = tabWebViews

    /** Returns the WebView of the active tab, if it was created. */
    fun activeWebView(): PrimeTouchWebView? = tabWebViews[activeTabId]

    /** Navigates back in the active WebView's history; returns whether it did. */
    fun goBack(): Boolean {
        val wv = activeWebView() ?: return false
        if (wv.canGoBack()) {
            wv.goBack()
            return true
        }
        return false
    }

    /** Navigates forward within the active WebView if possible. */
    fun goForward() {
        activeWebView()?.takeIf { it.canGoForward() }?.goForward()
    }

    /** Reloads the active WebView. */
    fun reload() {
        activeWebView()?.reload()
    }

    /** Loads the given URL in the given tab's WebView. */
    fun reloadTab(tabId: String, url: String) {
        // Unknown tab ids are ignored.
        tabWebViews[tabId]?.loadUrl(url)
    }

    /** Forgets all stored WebViews. */
    fun clearAll() {
        tabWebViews.clear()
    }
}
