/*
 * Full-screen viewer for one DownloadedItem, chosen by its DownloadedFileType: images through Coil,
 * PDFs rendered page by page with PdfRenderer, video in a VideoView with a MediaController, and
 * audio as controls over the playback that PrimeMediaService runs (state from MediaPlaybackState,
 * actions back through the callbacks). Other types only offer to open the file outside the app.
 * The top bar closes the viewer, shares the file or opens it in another app.
 */
package com.example.ui.screens

import android.graphics.Bitmap
import android.graphics.Color as AndroidColor
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.widget.MediaController
import android.widget.VideoView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedIconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.AsyncImage
import com.example.model.DownloadedFileType
import com.example.model.DownloadedItem
import com.example.model.MediaPlaybackState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InAppMediaViewer(
    item: DownloadedItem,
    playbackState: MediaPlaybackState,
    onTogglePlayPause: () -> Unit,
    onSeekTo: (Int) -> Unit,
    onStopAudio: () -> Unit,
    onClose: () -> Unit,
    onShare: (DownloadedItem) -> Unit,
    onOpenExternal: (DownloadedItem) -> Unit
) {
    // A Surface without onClick consumes touches, so the screens underneath get none.
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(modifier = Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing)) {
            TopAppBar(
                title = {
                    Text(item.fileName, maxLines = 1, overflow = TextOverflow.Ellipsis)
                },
                navigationIcon = {
                    IconButton(onClick = onClose) {
                        Icon(Icons.Filled.Close, contentDescription = "Close")
                    }
                },
                actions = {
                    IconButton(onClick = { onShare(item) }) {
                        Icon(Icons.Filled.Share, contentDescription = "Share")
                    }
                    IconButton(onClick = { onOpenExternal(item) }) {
                        Icon(Icons.AutoMirrored.Filled.OpenInNew, contentDescription = "Open outside")
                    }
                }
            )
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                when (item.fileType) {
                    DownloadedFileType.IMAGE -> AsyncImage(
                        model = File(item.filePath),
                        contentDescription = item.fileName,
                        contentScale = ContentScale.Fit,
                        modifier = Modifier.fillMaxSize().testTag("viewer_image")
                    )
                    DownloadedFileType.PDF -> PdfPages(item, onOpenExternal)
                    DownloadedFileType.VIDEO -> VideoPlayer(item, onOpenExternal)
                    DownloadedFileType.AUDIO -> AudioControls(
                        item, playbackState, onTogglePlayPause, onSeekTo, onStopAudio
                    )
                    DownloadedFileType.OTHER -> ViewerMessage(
                        "This file type can't be shown in the app.", item, onOpenExternal
                    )
                }
            }
        }
    }
}

@Composable
private fun ViewerMessage(
    message: String,
    item: DownloadedItem,
    onOpenExternal: (DownloadedItem) -> Unit
) {
    Column(
        modifier = Modifier.padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = message,
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(16.dp))
        Button(onClick = { onOpenExternal(item) }) { Text("Open outside") }
    }
}

/** Owns one PdfRenderer, which is not thread-safe: renders and the final close hold its lock. */
private class PdfDocument(path: String) {
    /**
     * Opening read-only throws if the file can't be opened, and that exception leaves the
     * constructor before any renderer exists.
     */
    private val descriptor = ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.MODE_READ_ONLY)
    /**
     * If PdfRenderer rejects the descriptor, for instance for a damaged or password-protected
     * file, the descriptor is closed before the exception is rethrown, so a failed open leaves no
     * file handle open. PdfPages receives the exception through runCatching.
     */
    private val renderer = try {
        PdfRenderer(descriptor)
    } catch (e: Exception) {
        descriptor.close()
        throw e
    }
    /**
     * Read and written only under the same lock as render and close. Once it is true, render
     * returns null instead of touching the closed renderer.
     */
    private var closed = false
    /**
     * Read once in the constructor, so callers can use it without taking the lock.
     */
    val pageCount: Int = renderer.pageCount

    /**
     * The lock stops two page composables from opening pages at once, because PdfRenderer allows
     * only one open page at a time, and use closes the page before the lock is released. An index
     * outside 0 until pageCount throws from openPage, and PdfPage catches that.
     */
    fun render(index: Int): Bitmap? = synchronized(this) {
        if (closed) return null
        renderer.openPage(index).use { page ->
            // Twice the page's point size (144 dpi), capped so large pages stay within memory.
            val scale = minOf(2f, 2048f / page.width.coerceAtLeast(1))
            // A 612 by 792 point page gives 2048 / 612 ≈ 3.35, so scale is 2 and the bitmap is
            // 1224 by 1584. A 1500-point-wide page gives scale ≈ 1.37 and a bitmap 2048 wide. Only
            // the width enters the cap, and the height uses the same scale. coerceAtLeast(1) keeps
            // both sizes valid for createBitmap.
            val bitmap = Bitmap.createBitmap(
                (page.width * scale).toInt().coerceAtLeast(1),
                (page.height * scale).toInt().coerceAtLeast(1),
                Bitmap.Config.ARGB_8888
            )
            // A new bitmap starts transparent and the page is drawn over it, so without this fill
            // a page with no background of its own would show the dark list colour through it.
            bitmap.eraseColor(AndroidColor.WHITE)
            // The null clip and null transform let the renderer scale the whole page onto the
            // whole bitmap.
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
            bitmap
        }
    }

    /**
     * A second call does nothing. Because close takes the lock, a close that arrives during a
     * render waits for that render to finish. The renderer is closed before the descriptor it
     * reads from.
     */
    fun close() = synchronized(this) {
        if (!closed) {
            closed = true
            renderer.close()
            descriptor.close()
        }
    }
}

@Composable
private fun PdfPages(item: DownloadedItem, onOpenExternal: (DownloadedItem) -> Unit) {
    // Keyed on the file path. A new path disposes the old producer, whose awaitDispose closes the
    // old document, and then the new file is opened. The value stays null until opening finishes,
    // and null shows the spinner.
    val document by produceState<Result<PdfDocument>?>(null, item.filePath) {
        // Opening reads the file, so it runs on the IO dispatcher. runCatching turns any exception
        // from PdfDocument into a failed Result instead of letting it escape the producer.
        val opened = withContext(Dispatchers.IO) { runCatching { PdfDocument(item.filePath) } }
        value = opened
        // Suspends until the state leaves composition or its key changes, then closes the
        // document. A failed open has nothing to close.
        awaitDispose { opened.getOrNull()?.close() }
    }
    val result = document
    when {
        result == null -> CircularProgressIndicator()
        // A PDF with zero pages is handled like one that failed to open, since its list would be
        // empty.
        result.isFailure || result.getOrNull()?.pageCount == 0 -> ViewerMessage(
            "This PDF could not be opened.", item, onOpenExternal
        )
        else -> {
            // This cannot throw, because the branch above has already taken the failure case.
            val doc = result.getOrThrow()
            LazyColumn(
                modifier = Modifier.fillMaxSize().background(Color(0xFF3A3A3A)),
                contentPadding = PaddingValues(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // LazyColumn composes only the pages near the visible area. Each page is rendered
                // when it scrolls in, its bitmap is dropped when it scrolls out, and it is
                // rendered again when it comes back.
                items(doc.pageCount) { index -> PdfPage(doc, index) }
            }
        }
    }
}

@Composable
private fun PdfPage(doc: PdfDocument, index: Int) {
    // The value is null while the page renders. When done it holds a bitmap, or null if the
    // document was already closed, or a failure if openPage or rendering threw.
    val page by produceState<Result<Bitmap?>?>(null, doc, index) {
        // Rendering runs on IO and waits on the document lock while another page is rendering.
        value = withContext(Dispatchers.IO) { runCatching { doc.render(index) } }
    }
    val bitmap = page?.getOrNull()
    if (bitmap != null) {
        // The aspect ratio comes from the bitmap, so the page keeps its real proportions at full
        // width. For example, 1224 by 1584 gives about 0.773.
        Image(
            bitmap = bitmap.asImageBitmap(),
            contentDescription = "Page ${index + 1}",
            contentScale = ContentScale.FillWidth,
            modifier = Modifier.fillMaxWidth().aspectRatio(bitmap.width.toFloat() / bitmap.height)
        )
    } else {
        // This fixed-ratio white placeholder gives each page a height before its bitmap exists.
        // The rendered page's own ratio replaces it afterwards.
        Box(
            modifier = Modifier.fillMaxWidth().aspectRatio(0.707f).background(Color.White),
            contentAlignment = Alignment.Center
        ) {
            // Null means the page is still rendering. A result without a bitmap means the render
            // failed or the document was closed.
            if (page == null) CircularProgressIndicator()
            else Text("Page ${index + 1} could not be rendered", color = Color.DarkGray)
        }
    }
}

@Composable
private fun VideoPlayer(item: DownloadedItem, onOpenExternal: (DownloadedItem) -> Unit) {
    // Keyed on the path, so a different file starts with failed reset to false.
    var failed by remember(item.filePath) { mutableStateOf(false) }
    // Once failed is true, the AndroidView leaves composition, which runs onRelease and stops
    // playback.
    if (failed) {
        ViewerMessage("This video could not be played.", item, onOpenExternal)
        return
    }
    AndroidView(
        factory = { context ->
            VideoView(context).apply {
                // The MediaController supplies the play, pause and seek overlay, and anchoring it
                // to the VideoView places that overlay over the video.
                val controller = MediaController(context)
                controller.setAnchorView(this)
                setMediaController(controller)
                // Playback starts as soon as the file is prepared, without a tap.
                setOnPreparedListener { start() }
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own. Setting failed recomposes the player into the message.
                setOnErrorListener { _, _, _ ->
                    failed = true
                    true
                }
                // The path is set last, so both listeners are in place before preparation starts.
                setVideoPath(item.filePath)
            }
        },
        onRelease = { it.stopPlayback() },
        modifier = Modifier.fillMaxSize().background(Color.Black)
    )
}

@Composable
private fun AudioControls(
    item: DownloadedItem,
    playbackState: MediaPlaybackState,
    onTogglePlayPause: () -> Unit,
    onSeekTo: (Int) -> Unit,
    onStopAudio: () -> Unit
) {
    // The service's state belongs to this viewer only while it plays this same file.
    val isThisItem = playbackState.activeItem?.filePath == item.filePath
    // Counts as playing only when the service is playing this file; playback of another file shows
    // here as paused.
    val isPlaying = isThisItem && playbackState.isPlaying
    // Coerced to at least 1 so the slider range is never empty. This matters when the service
    // still reports 0 for an unprepared file, and when the state belongs to another file.
    val duration = if (isThisItem) playbackState.durationMs.coerceAtLeast(1) else 1
    // Clamped into the slider's range. For example, 185000 with a duration of 180000 becomes
    // 180000, and a negative position becomes 0.
    val position = if (isThisItem) playbackState.currentPositionMs.coerceIn(0, duration) else 0
    // While dragging, the thumb follows the finger; the seek is sent once on release.
    var dragPosition by remember { mutableStateOf<Float?>(null) }

    Column(
        modifier = Modifier.fillMaxWidth().padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            Icons.Filled.GraphicEq,
            contentDescription = null,
            modifier = Modifier.size(96.dp),
            tint = MaterialTheme.colorScheme.primary
        )
        Spacer(Modifier.height(16.dp))
        Text(
            text = item.fileName,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
        Spacer(Modifier.height(24.dp))
        // The slider is disabled unless the state belongs to this file, so a seek can only target
        // the file being played. On release the drag value is sent in whole milliseconds and then
        // cleared, and the thumb follows the service again.
        Slider(
            value = dragPosition ?: position.toFloat(),
            onValueChange = { dragPosition = it },
            onValueChangeFinished = {
                dragPosition?.let { onSeekTo(it.toInt()) }
                dragPosition = null
            },
            valueRange = 0f..duration.toFloat(),
            enabled = isThisItem,
            modifier = Modifier.fillMaxWidth()
        )
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            // Shows the dragged position during a drag, so the label matches the thumb.
            Text(formatMs(dragPosition?.toInt() ?: position), style = MaterialTheme.typography.labelMedium)
            // Uses the raw duration rather than the coerced one, so a duration of 0 or less shows
            // 0:00.
            Text(formatMs(if (isThisItem) playbackState.durationMs else 0), style = MaterialTheme.typography.labelMedium)
        }
        Spacer(Modifier.height(16.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(24.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Play/pause and stop stay enabled even when another file is active; what a tap does
            // then is decided by the callbacks.
            FilledIconButton(
                onClick = onTogglePlayPause,
                modifier = Modifier.size(64.dp)
            ) {
                Icon(
                    if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                    contentDescription = if (isPlaying) "Pause" else "Play",
                    modifier = Modifier.size(36.dp)
                )
            }
            OutlinedIconButton(onClick = onStopAudio, modifier = Modifier.size(48.dp)) {
                Icon(Icons.Filled.Stop, contentDescription = "Stop")
            }
        }
    }
}

/**
 * Whole minutes are not split into hours: 185000 ms is 185 s and gives "3:05", and 3725000 ms
 * gives "62:05". The leftover milliseconds are dropped, and a negative input shows 0:00.
 */
private fun formatMs(ms: Int): String {
    val totalSeconds = ms.coerceAtLeast(0) / 1000
    return "%d:%02d".format(totalSeconds / 60, totalSeconds % 60)
}
