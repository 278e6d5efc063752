/*
 * Checks that the startup permission request, which includes CAMERA, is made on first launch and
 * not on a later launch, even when every permission was denied.
 */
package com.example

import android.Manifest
import android.content.pm.PackageManager
import com.example.data.ConfigRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionPromptTest {

    @Test
    fun permissionPromptIsAskedOnceAndNotAfterRestart() {
        val first = startApp()
        val request = shadowOf(first.get()).lastRequestedPermission
        assertNotNull(request)
        assertTrue(Manifest.permission.CAMERA in request.requestedPermissions)
        // Denying every permission still counts as having prompted.
        first.get().onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }
        )
        // The prompted flag is written asynchronously, so the test waits for it in storage before
        // destroying the activity.
        idleUntil { runBlocking { ConfigRepository(first.get()).hasPromptedPermissions() } }
        first.pause().stop().destroy()

        val second = startApp()
        assertNull(shadowOf(second.get()).lastRequestedPermission)
    }
}
