package com.example

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.lifecycle.ViewModelProvider
import com.example.ui.PrimeViewModel
import org.junit.Assert.assertTrue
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
