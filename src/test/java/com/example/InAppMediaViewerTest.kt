/*
 * Checks the in-app viewer. After an audio track starts and the viewer is closed, tapping the
 * track's name reopens the viewer on the same track without a new service start. Opening an image
 * shows the node tagged viewer_image.
 */
package com.example

import android.os.Environment
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.model.DownloadedFileType
import com.example.service.PrimeMediaService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class InAppMediaViewerTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun miniPlayerExpandKeepsTheTrackAndImageShowsImageViewer() {
        val viewModel = rule.activity.pastSplash()
        val dir = File(rule.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "PRIME-GA")
        val song = File(dir, "song.mp3").apply { writeBytes(ByteArray(16)) }
        File(dir, "photo.png").writeBytes(byteArrayOf(1, 2, 3))
        // The shadow player needs media info for this exact path; here the duration is 4000 ms and
        // there is no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.absolutePath), ShadowMediaPlayer.MediaInfo(4000, 0))
        viewModel.refreshDownloads()
        idleUntil { viewModel.uiState.value.downloads.size == 2 }
        // Keying items by file type works only because there is exactly one audio file and one
        // image.
        val items = viewModel.uiState.value.downloads.associateBy { it.fileType }
        // The shadow application keeps the queue of started-service intents that the assertions
        // below read.
        val application = shadowOf(rule.activity.application)

        viewModel.openDownloadedItem(items.getValue(DownloadedFileType.AUDIO))
        // The service is run by hand, and mediaPlayback.isPlaying turns true only after it runs.
        Robolectric.buildService(PrimeMediaService::class.java, application.nextStartedService).create().startCommand(0, 1)
        idleUntil { viewModel.uiState.value.mediaPlayback.isPlaying }
        // Playback keeps going after the viewer closes, so the track name stays on screen to be
        // tapped.
        viewModel.closeViewer()
        rule.onNodeWithText("song.mp3").performClick()
        rule.waitForIdle()
        assertEquals("song.mp3", viewModel.uiState.value.activeViewerItem?.fileName)
        // The start intent from openDownloadedItem was already taken from the queue, so null means
        // the tap sent no new start.
        assertNull("expanding must not restart the track", application.nextStartedService)
        // A Pause control shows that the reopened viewer reflects the track still playing.
        rule.onNodeWithContentDescription("Pause").assertExists()

        viewModel.closeViewer()
        viewModel.openDownloadedItem(items.getValue(DownloadedFileType.IMAGE))
        rule.waitForIdle()
        // The image view is found by its test tag rather than by text.
        rule.onNodeWithTag("viewer_image").assertExists()
        assertEquals("photo.png", viewModel.uiState.value.activeViewerItem?.fileName)
    }
}
