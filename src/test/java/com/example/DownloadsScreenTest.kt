/*
 * Drives the downloads screen through Compose. Two files written straight into the folder are
 * listed after refreshDownloads, and the Images filter hides the PDF. The rename and delete
 * dialogs then change both the files on disk and the view model's list.
 */
package com.example

import android.os.Environment
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasSetTextAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadsScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun filesAreListedFilteredRenamedAndDeleted() {
        val viewModel = rule.activity.pastSplash()
        val dir = File(rule.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "PRIME-GA")
        // The files are created outside the repository, so only the folder scan in
        // refreshDownloads can find them.
        File(dir, "notes.pdf").writeText("%PDF-1.4")
        File(dir, "photo.png").writeBytes(byteArrayOf(1, 2, 3))
        viewModel.refreshDownloads()
        idleUntil { viewModel.uiState.value.downloads.size == 2 }

        rule.onNodeWithContentDescription("Downloads").performClick()
        // With only photo.png shown, the Rename and Delete icons below are unique, which the
        // single-node lookups require.
        rule.onNodeWithText("Images").performClick()
        rule.onNodeWithText("photo.png").assertExists()
        rule.onNodeWithText("notes.pdf").assertDoesNotExist()

        rule.onNodeWithContentDescription("Rename").performClick()
        // The rename dialog's text field is the one node with a set-text action.
        rule.onNode(hasSetTextAction()).performTextReplacement("picture.png")
        // The icon has a content description rather than text, so this text match finds the
        // dialog's confirm button.
        rule.onNodeWithText("Rename").performClick()
        idleUntil { viewModel.uiState.value.downloads.any { it.fileName == "picture.png" } }
        assertTrue(File(dir, "picture.png").exists())
        assertFalse(File(dir, "photo.png").exists())

        rule.onNodeWithContentDescription("Delete").performClick()
        // As with rename, this text match is the confirm button of the delete dialog.
        rule.onNodeWithText("Delete").performClick()
        idleUntil { viewModel.uiState.value.downloads.size == 1 }
        assertFalse(File(dir, "picture.png").exists())
        // The filter only hid the PDF, so it is the one file left.
        assertEquals("notes.pdf", viewModel.uiState.value.downloads.single().fileName)
    }
}
