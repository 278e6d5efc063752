/*
 * Checks three things. Audio from the downloads folder plays in PrimeMediaService with a
 * foreground media notification. A missing file still gets a foreground notification before the
 * service stops itself. The notification posted when the app is backgrounded has a Portal action
 * that routes back to the portal tab. Robolectric does not run started services itself, so the
 * first test takes each queued Intent and drives the service by hand with buildService and
 * startCommand.
 */
package com.example

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.os.Environment
import com.example.service.PrimeMediaService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BackgroundAndNotificationTest {

    @Test
    fun audioPlaysInForegroundServiceWithMediaNotification() {
        val activity = startApp().get()
        val viewModel = activity.primeViewModel()
        // The file goes in the external Downloads/PRIME-GA folder, which is the folder
        // refreshDownloads lists.
        val song = File(File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "PRIME-GA"), "lesson.mp3")
        song.writeBytes(ByteArray(16))
        // ShadowMediaPlayer throws for a data source with no registered media info. This one gets
        // a 5000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.absolutePath), ShadowMediaPlayer.MediaInfo(5000, 0))
        viewModel.refreshDownloads()
        idleUntil { viewModel.uiState.value.downloads.isNotEmpty() }

        viewModel.openDownloadedItem(viewModel.uiState.value.downloads.single())
        // nextStartedService removes the intent from the queue, so each later read returns the
        // next start request.
        val intent = shadowOf(activity.application).nextStartedService
        // startCommand takes flags 0 and startId 1. The later starts use ids 2 and 3, so each is
        // distinct.
        val service = Robolectric.buildService(PrimeMediaService::class.java, intent).create().startCommand(0, 1).get()
        val notification = shadowOf(service).lastForegroundNotification
        assertNotNull(notification)
        // "android.title" is the notification's title extra, which the file name fills.
        assertEquals("lesson.mp3", notification.extras.getCharSequence("android.title").toString())
        // playbackState is read from the class rather than the service instance.
        assertTrue(PrimeMediaService.playbackState.value.isPlaying)

        // Stopping is delivered as another service start, which here goes to a freshly built
        // service.
        viewModel.stopAudioPlayback()
        Robolectric.buildService(PrimeMediaService::class.java, shadowOf(activity.application).nextStartedService)
            .create().startCommand(0, 2)
        assertTrue(!PrimeMediaService.playbackState.value.isPlaying)

        // Appending ".gone" points the item at a file that does not exist and leaves its other
        // fields unchanged.
        val missing = viewModel.uiState.value.downloads.single().let { it.copy(filePath = it.filePath + ".gone") }
        viewModel.openDownloadedItem(missing)
        val failed = Robolectric.buildService(PrimeMediaService::class.java, shadowOf(activity.application).nextStartedService)
            .create().startCommand(0, 3).get()
        assertNotNull(shadowOf(failed).lastForegroundNotification)
        // Even when the file is missing, the service posts a foreground notification before
        // stopping itself.
        assertTrue(shadowOf(failed).isStoppedBySelf)
    }

    @Test
    fun minimizedNotificationPortalActionSelectsPortalTab() {
        // The notification permission is granted first, so the app may post the minimized
        // notification.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val controller = startApp()
        // Pausing and stopping the activity is what leads to the minimized notification read
        // below.
        controller.pause().stop()
        val manager = controller.get().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(manager).getNotification(PrimeMediaService.MINIMIZED_NOTIFICATION_ID)
        val portal = notification.actions.single { it.title == "Portal" }

        // Replaying the action's saved intent on the running activity acts as a tap on it. Once
        // the app is back, the notification must be cancelled.
        controller.newIntent(shadowOf(portal.actionIntent).savedIntent).restart().resume()
        idleUntil { controller.get().primeViewModel().uiState.value.selectedNavId == "portal" }
        assertNull(shadowOf(manager).getNotification(PrimeMediaService.MINIMIZED_NOTIFICATION_ID))

        // After the activity is gone, the action starts a new one that loads the cached config first.
        controller.pause().stop().destroy()
        // A fresh activity built from the same intent covers the cold-start path.
        val viewModel = Robolectric.buildActivity(MainActivity::class.java, shadowOf(portal.actionIntent).savedIntent)
            .setup().get().primeViewModel()
        idleUntil { viewModel.uiState.value.selectedNavId == "portal" }
    }
}
