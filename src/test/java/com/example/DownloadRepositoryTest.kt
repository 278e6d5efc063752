/*
 * Exercises DownloadRepository's file handling. It covers HTTP downloads from the stub with
 * progress reports, data URIs and base64 payloads written to disk, and renames that sanitize names
 * and avoid clashes. It also covers deletes that refuse paths outside the downloads folder and a
 * listing that reflects the renames.
 */
package com.example

import androidx.test.core.app.ApplicationProvider
import com.example.data.DownloadRepository
import com.example.model.DownloadedFileType
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadRepositoryTest {
    /**
     * Only the first test touches the network. Its request goes to the local stub.
     */
    private val repository = DownloadRepository(ApplicationProvider.getApplicationContext(), OkHttpClient())

    @Test
    fun webDownloadFromServerAndDataUrisAreSaved() = runBlocking {
        StubServer().use { server ->
            var lastProgress = -1
            // The callback's first argument is a percentage, and the last value seen must be 100
            // once the transfer ends.
            val item = repository.downloadFile("http://127.0.0.1:${server.port}/files/sample.txt", null, null, "text/plain") { p, _, _ -> lastProgress = p }
                .getOrThrow()
            assertEquals("sample.txt", item.fileName)
            assertTrue(File(item.filePath).length() > 0)
            assertEquals(100, lastProgress)
        }
        // A data URI without a base64 marker is saved as plain text, so the file holds exactly
        // "hello".
        val text = repository.downloadFile("data:text/plain,hello", null, null, null) { _, _, _ -> }.getOrThrow()
        assertEquals("hello", File(text.filePath).readText())
        // The data-URI prefix is dropped before decoding, which leaves the three bytes the
        // assertion expects.
        val png = repository.saveBase64File("dot.png", "image/png", "data:image/png;base64,AAEC").getOrThrow()
        assertArrayEquals(byteArrayOf(0, 1, 2), File(png.filePath).readBytes())
        assertEquals(DownloadedFileType.IMAGE, png.fileType)
        // Five base64 characters cannot form a valid length, so decoding fails and a failure
        // Result is returned.
        assertTrue(repository.saveBase64File("bad.bin", "application/octet-stream", "AAAAA").isFailure)
    }

    @Test
    fun renameSanitizesAndKeepsNamesUniqueAndDeleteStaysInFolder() = runBlocking {
        val first = repository.saveBase64File("a.pdf", "application/pdf", "AAEC").getOrThrow()
        val second = repository.saveBase64File("b.pdf", "application/pdf", "AAEC").getOrThrow()
        // Renaming b.pdf to the taken name a.pdf adds "_(1)" before the extension.
        assertEquals("a_(1).pdf", repository.renameDownload(second, "a.pdf").getOrThrow().fileName)
        // The slash and the question mark each become an underscore: "my/report?.pdf" becomes
        // "my_report_.pdf".
        assertEquals("my_report_.pdf", repository.renameDownload(first, "my/report?.pdf").getOrThrow().fileName)
        // A name that is only whitespace is rejected.
        assertTrue(repository.renameDownload(first, "   ").isFailure)

        val outside = File.createTempFile("outside", ".txt")
        // A path outside the downloads folder makes delete return false and leaves the file in
        // place.
        assertFalse(repository.deleteDownload(first.copy(filePath = outside.path)))
        assertTrue(outside.exists())
        // Only the two renamed files remain in the listing.
        assertEquals(listOf("a_(1).pdf", "my_report_.pdf"), repository.listDownloads().map { it.fileName }.sorted())
    }
}
