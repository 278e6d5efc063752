/*
 * Detects a downward drag while the page is at its top and fires a refresh callback once per
 * gesture, while still passing every touch on to the WebView.
 */
package com.example.ui.components

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.webkit.WebView

/**
 * WebView subclass that handles pull-to-refresh gestures.
 * When the page is scrolled to the top, a downward drag of more than 220px triggers [onPullToRefresh] once per gesture.
 */
class PrimeTouchWebView(context: Context) : WebView(context) {
    var onPullToRefresh: (() -> Unit)? = null
    var pullEnabled = true
    private var startY = 0f
    private var triggered = false
    /**
     * Read by PrimeWebViewClient after each finished page to decide whether to inject the desktop
     * viewport script.
     */
    var configuredDesktopView = false
    var configuredBaseUrl = ""

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Touches are tracked only at scrollY 0; e.g. down at y=100 and move to y=330 gives 230 >
        // 220, so the callback fires, and further moves are ignored until the next ACTION_DOWN.
        if (pullEnabled && scrollY == 0) {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    startY = event.y
                    triggered = false
                }
                MotionEvent.ACTION_MOVE -> {
                    if (!triggered && (event.y - startY > 220f)) {
                        triggered = true
                        onPullToRefresh?.invoke()
                    }
                }
            }
        }
        return super.onTouchEvent(event)
    }
}
