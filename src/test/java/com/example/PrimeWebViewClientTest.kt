/*
 * Tests PrimeWebViewClient's link routing. Contact schemes and WhatsApp links go to other apps,
 * and ordinary web links stay in the WebView. When no app can take a link, the client either calls
 * its fallback or leaves the link to the WebView.
 */
package com.example

import android.app.Application
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.example.ui.components.PrimeWebViewClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrimeWebViewClientTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val fallbacks = mutableListOf<String>()
    /**
     * The fallback lambda records each URL it receives, and the other callbacks do nothing.
     */
    private val client = PrimeWebViewClient(app, { fallbacks += it }, { _, _, _, _, _, _ -> }, "home", { _, _ -> })

    /**
     * A true result means the client handled the URL, and false leaves the loading to the WebView.
     */
    private fun open(url: String) = client.shouldOverrideUrlLoading(WebView(app), mainFrameRequest(url))

    @Test
    fun linkPolicyRoutesContactSchemesOutAndKeepsWebLinks() {
        assertTrue(open("tel:+15550100000"))
        assertEquals("tel:+15550100000", shadowOf(app).nextStartedActivity.data.toString())
        assertFalse(open("https://www.school.example/page"))
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(open("https://wa.me/15550100000"))
        assertEquals("com.whatsapp", shadowOf(app).nextStartedActivity.`package`)
    }

    @Test
    fun missingAppsFallBackOrLeaveTheLinkToTheWebView() {
        // With checkActivities on, starting an activity that nothing resolves throws, which acts
        // like a device without those apps.
        shadowOf(app).checkActivities(true)
        assertTrue(open("mailto:office@school.example"))
        assertEquals(1, fallbacks.size)
        // An unresolvable WhatsApp web link goes to the WebView and adds no fallback.
        assertFalse(open("https://api.whatsapp.com/send?phone=1"))
        assertTrue(open("market://details?id=x"))
        assertEquals(2, fallbacks.size)
    }
}
