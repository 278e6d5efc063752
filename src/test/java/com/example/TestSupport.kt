package com.example

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.lifecycle.ViewModelProvider
import com.example.ui.PrimeViewModel
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper (and so Compose frames and viewModelScope) until [done] holds. */
fun idleUntil(timeoutMs: Long = 20_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        assertTrue("timed out waiting", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(5)
    }
}

fun MainActivity.primeViewModel(): PrimeViewModel = ViewModelProvider(this)[PrimeViewModel::class.java]

/** The activity's view model, once the splash has gone. */
fun MainActivity.pastSplash(): PrimeViewModel = primeViewModel().also { vm -> idleUntil { !vm.uiState.value.showSplash } }

/** Starts MainActivity and runs it past the splash. */
fun startApp() = Robolectric.buildActivity(MainActivity::class.java).setup().also { it.get().pastSplash() }

/** A main-frame GET of [url], as a WebView hands it to its client. */
fun mainFrameRequest(url: String) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

/** Every WebView in the activity's window. */
fun Activity.webViews(): List<WebView> {
    val found = mutableListOf<WebView>()
    fun walk(v: View) {
        if (v is WebView) found += v
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(window.decorView)
    return found
}
