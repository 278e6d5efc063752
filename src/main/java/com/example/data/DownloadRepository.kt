/*
 * Downloads, lists, renames, deletes and shares files in an app-specific "PRIME-GA" folder. Files
 * come from OkHttp requests, inline data: URIs or base64 payloads. Each write goes through
 * uniqueTargetFile, which cleans the name, keeps it inside the folder and adds a numbered suffix
 * instead of overwriting. Each saved or listed file is returned as a DownloadedItem whose type
 * comes from classifyMime. Public suspend functions move to the IO dispatcher, and delete and
 * rename check that the item's canonical path lies under the folder before acting.
 */
package com.example.data

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.util.Base64
import android.webkit.CookieManager
import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import androidx.core.content.FileProvider
import com.example.model.DownloadedFileType
import com.example.model.DownloadedItem
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class DownloadRepository(private val context: Context, private val httpClient: OkHttpClient) {

    private fun getDownloadsDir(): File {
        // Uses internal filesDir when getExternalFilesDir returns null (external storage
        // unavailable), so the folder always resolves to some location.
        val appDownload = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
        val folder = File(appDownload, "PRIME-GA")
        if (!folder.exists()) folder.mkdirs()
        return folder
    }

    suspend fun listDownloads(): List<DownloadedItem> = withContext(Dispatchers.IO) {
        val dir = getDownloadsDir()
        // A null from listFiles (unreadable folder) yields an empty list; subfolders are skipped
        // and the newest file comes first.
        dir.listFiles()?.filter { it.isFile }?.sortedByDescending { it.lastModified() }?.map { file ->
            val mime = guessMimeType(file.name)
            DownloadedItem(
                id = file.absolutePath,
                fileName = file.name,
                filePath = file.absolutePath,
                mimeType = mime,
                sizeBytes = file.length(),
                downloadedAtMs = file.lastModified(),
                fileType = classifyMime(mime, file.name)
            )
        } ?: emptyList()
    }

    suspend fun downloadFile(
        url: String,
        userAgent: String?,
        contentDisposition: String?,
        mimeType: String?,
        onProgress: (progress: Int, indeterminate: Boolean, fileName: String) -> Unit
    ): Result<DownloadedItem> = withContext(Dispatchers.IO) {
        var reservedFile: File? = null
        runCatching {
            // data: URIs are matched case-insensitively and decoded locally with no network
            // request.
            if (url.startsWith("data:", true)) {
                return@runCatching saveDataUri(url, mimeType)
            }

            // Builds the name from the URL, Content-Disposition and MIME type, with a timestamped
            // .bin name if the result is blank.
            val fileName = URLUtil.guessFileName(url, contentDisposition, mimeType).ifBlank {
                "prime_ga_${System.currentTimeMillis()}.bin"
            }
            // The target is chosen before the request so every progress callback reports the
            // final, de-duplicated name. It is removed again if the download fails.
            val targetFile = uniqueTargetFile(fileName).also { reservedFile = it }

            // Any exception from the WebView cookie store is swallowed, and the request is then
            // sent without a Cookie header.
            val cookies = runCatching { CookieManager.getInstance().getCookie(url) }.getOrNull()
            val requestBuilder = Request.Builder()
                .url(url)
                .get()
            if (!userAgent.isNullOrBlank()) requestBuilder.header("User-Agent", userAgent)
            if (!cookies.isNullOrBlank()) requestBuilder.header("Cookie", cookies)

            // Reports indeterminate progress until bytes arrive; if the length stays unknown this
            // is the only callback.
            onProgress(0, true, targetFile.name)

            // use closes the response on every path; error() throws, and runCatching turns that
            // into Result.failure.
            httpClient.newCall(requestBuilder.build()).execute().use { response ->
                if (!response.isSuccessful) error("Download failed (HTTP ${response.code})")
                val body = response.body ?: error("Empty download response")
                // contentLength is -1 when the server sends no length, which disables percentage
                // updates below.
                val totalBytes = body.contentLength()
                // The MIME type is taken first from the header without parameters (e.g.
                // "application/pdf; charset=binary" gives "application/pdf"), then from the
                // caller's value, then from the extension.
                val resolvedMime = response.header("Content-Type")?.substringBefore(";")?.trim()
                    ?: mimeType
                    ?: guessMimeType(targetFile.name)

                body.byteStream().use { input ->
                    targetFile.outputStream().use { output ->
                        val buffer = ByteArray(8 * 1024)
                        var readSoFar = 0L
                        var lastEmittedPercent = -1
                        while (true) {
                            val read = input.read(buffer)
                            if (read == -1) break
                            output.write(buffer, 0, read)
                            readSoFar += read
                            if (totalBytes > 0) {
                                // Multiplication is done in Long to avoid overflow; e.g. 3,000 of
                                // 12,000 bytes gives 25. coerceIn caps the value if more bytes
                                // arrive than declared.
                                val percent = ((readSoFar * 100) / totalBytes).toInt().coerceIn(0, 100)
                                // Emits only when the whole percent changes, so there are at most
                                // 101 callbacks however many reads occur.
                                if (percent != lastEmittedPercent) {
                                    lastEmittedPercent = percent
                                    onProgress(percent, false, targetFile.name)
                                }
                            }
                        }
                    }
                }

                // Size and timestamp are read from disk after both streams have closed.
                DownloadedItem(
                    id = targetFile.absolutePath,
                    fileName = targetFile.name,
                    filePath = targetFile.absolutePath,
                    mimeType = resolvedMime,
                    sizeBytes = targetFile.length(),
                    downloadedAtMs = targetFile.lastModified(),
                    fileType = classifyMime(resolvedMime, targetFile.name)
                )
            }
        }.onFailure { reservedFile?.delete() }
    }

    /**
     * Decodes a base64 payload (optionally prefixed up to "base64,") and saves it
     * to the downloads folder.
     */
    suspend fun saveBase64File(fileName: String, mimeType: String, base64Payload: String): Result<DownloadedItem> =
        withContext(Dispatchers.IO) {
            runCatching {
                // If "base64," is missing the whole payload is used; "data:image/png;base64,AAA"
                // becomes "AAA".
                val cleanBase64 = base64Payload.substringAfter("base64,", base64Payload)
                // Invalid base64 throws IllegalArgumentException, which is returned as a failure.
                val bytes = Base64.decode(cleanBase64, Base64.DEFAULT)
                // The blank-name fallback has no extension, so classifyMime relies only on the
                // given mimeType.
                val targetFile = uniqueTargetFile(fileName.ifBlank { "download_${System.currentTimeMillis()}" })
                targetFile.writeBytes(bytes)
                DownloadedItem(
                    id = targetFile.absolutePath,
                    fileName = targetFile.name,
                    filePath = targetFile.absolutePath,
                    mimeType = mimeType,
                    sizeBytes = targetFile.length(),
                    downloadedAtMs = targetFile.lastModified(),
                    fileType = classifyMime(mimeType, targetFile.name)
                )
            }
        }

    /**
     * Runs inside downloadFile's runCatching, so decode or write errors become a failed Result
     * there.
     */
    private fun saveDataUri(dataUri: String, fallbackMime: String?): DownloadedItem {
        val metaPart = dataUri.substringBefore(",")
        // "data:text/plain;charset=utf-8,hi" yields metaPart "data:text/plain;charset=utf-8" and
        // mime "text/plain"; an empty type uses the fallback or octet-stream.
        val mime = metaPart.substringAfter("data:", "").substringBefore(";").ifBlank {
            fallbackMime ?: "application/octet-stream"
        }
        // The extension comes from the platform MIME map, with "bin" when the type is unknown.
        val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime) ?: "bin"
        val payload = dataUri.substringAfter(",")
        // Without a ";base64" marker (matched case-insensitively), the payload text is
        // percent-decoded and stored as its UTF-8 bytes.
        val bytes = if (metaPart.contains(";base64", true)) {
            Base64.decode(payload, Base64.DEFAULT)
        } else {
            Uri.decode(payload).toByteArray(Charsets.UTF_8)
        }
        val targetFile = uniqueTargetFile("prime_file_${System.currentTimeMillis()}.$ext")
        targetFile.writeBytes(bytes)
        return DownloadedItem(
            id = targetFile.absolutePath,
            fileName = targetFile.name,
            filePath = targetFile.absolutePath,
            mimeType = mime,
            sizeBytes = targetFile.length(),
            downloadedAtMs = targetFile.lastModified(),
            fileType = classifyMime(mime, targetFile.name)
        )
    }

    suspend fun deleteDownload(item: DownloadedItem): Boolean = withContext(Dispatchers.IO) {
        val file = File(item.filePath)
        // The trailing separator stops a sibling such as "PRIME-GA2" from passing the prefix test;
        // paths outside the folder return false without deleting.
        val canonicalBase = getDownloadsDir().canonicalPath + File.separator
        if (!file.canonicalPath.startsWith(canonicalBase)) return@withContext false
        file.delete()
    }

    suspend fun renameDownload(item: DownloadedItem, newName: String): Result<DownloadedItem> =
        withContext(Dispatchers.IO) {
            runCatching {
                // Characters outside letters, digits, dot, underscore, space and hyphen become
                // "_", so "my/report?.pdf" becomes "my_report_.pdf".
                val safeName = newName.replace(Regex("[^a-zA-Z0-9._ -]"), "_").trim()
                if (safeName.isBlank()) error("Invalid file name")
                val source = File(item.filePath)
                val canonicalBase = getDownloadsDir().canonicalPath + File.separator
                if (!source.canonicalPath.startsWith(canonicalBase)) error("Invalid source path")
                // Renaming to the current name still yields "name_(1).ext", because the source
                // file itself occupies the name.
                val target = uniqueTargetFile(safeName)
                if (!source.renameTo(target)) { target.delete(); error("Could not rename file") }
                // The MIME type is guessed again from the new extension, and the item's stored
                // type is discarded.
                val mime = guessMimeType(target.name)
                DownloadedItem(
                    id = target.absolutePath,
                    fileName = target.name,
                    filePath = target.absolutePath,
                    mimeType = mime,
                    sizeBytes = target.length(),
                    downloadedAtMs = target.lastModified(),
                    fileType = classifyMime(mime, target.name)
                )
            }
        }

    fun buildShareIntent(item: DownloadedItem): Intent {
        val file = File(item.filePath)
        // getUriForFile throws IllegalArgumentException when the file is outside the provider's
        // configured paths.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        return Intent(Intent.ACTION_SEND).apply {
            type = item.mimeType
            putExtra(Intent.EXTRA_STREAM, uri)
            // Grants the receiving app temporary read access to the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    fun buildOpenExternalIntent(item: DownloadedItem): Intent {
        val file = File(item.filePath)
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        return Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, item.mimeType)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    /**
     * Replaces path separators and reserved characters with "_" and trims leading dots, so ".."
     * becomes blank and gets the timestamped name.
     */
    private fun uniqueTargetFile(requestedName: String): File {
        val sanitized = requestedName
            .replace(Regex("[/\\\\:*?\"<>|]"), "_")
            .trimStart('.')
            .ifBlank { "prime_file_${System.currentTimeMillis()}" }

        var candidate = File(getDownloadsDir(), sanitized)
        val canonicalBase = getDownloadsDir().canonicalPath + File.separator
        // If the canonical path escapes the folder, a timestamped name replaces the requested one.
        if (!candidate.canonicalPath.startsWith(canonicalBase)) {
            candidate = File(getDownloadsDir(), "prime_file_${System.currentTimeMillis()}")
        }
        // The chosen name is created empty at once, so two writers never get the same file.
        if (candidate.createNewFile()) return candidate

        // "report.pdf" becomes "report_(1).pdf", then "report_(2).pdf"; names without a dot, or
        // with only a leading dot, get the suffix at the end.
        val dotIndex = sanitized.lastIndexOf('.')
        val base = if (dotIndex > 0) sanitized.substring(0, dotIndex) else sanitized
        val ext = if (dotIndex > 0) sanitized.substring(dotIndex) else ""
        var counter = 1
        while (!candidate.createNewFile()) {
            candidate = File(getDownloadsDir(), "${base}_($counter)$ext")
            counter++
        }
        return candidate
    }

    private fun guessMimeType(fileName: String): String {
        // A name without a dot gives an empty extension, which ends at the octet-stream fallback.
        val ext = fileName.substringAfterLast('.', "").lowercase(Locale.ROOT)
        // The table below is used only when the platform map has no entry for the extension.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: when (ext) {
            "pdf" -> "application/pdf"
            "mp4", "webm", "mkv", "3gp" -> "video/mp4"
            "mp3", "wav", "m4a", "ogg", "aac" -> "audio/mpeg"
            "jpg", "jpeg", "png", "webp", "gif" -> "image/*"
            else -> "application/octet-stream"
        }
    }

    private fun classifyMime(mime: String, fileName: String): DownloadedFileType {
        val lowerMime = mime.lowercase(Locale.ROOT)
        val ext = fileName.substringAfterLast('.', "").lowercase(Locale.ROOT)
        // The first match wins, checked in the order PDF, video, audio, image; e.g.
        // "application/octet-stream" with "clip.mkv" is classed as VIDEO by its extension.
        return when {
            lowerMime == "application/pdf" || ext == "pdf" -> DownloadedFileType.PDF
            lowerMime.startsWith("video/") || ext in setOf("mp4", "mkv", "webm", "3gp") -> DownloadedFileType.VIDEO
            lowerMime.startsWith("audio/") || ext in setOf("mp3", "wav", "m4a", "ogg", "aac") -> DownloadedFileType.AUDIO
            lowerMime.startsWith("image/") || ext in setOf("jpg", "jpeg", "png", "webp", "gif") -> DownloadedFileType.IMAGE
            else -> DownloadedFileType.OTHER
        }
    }
}
