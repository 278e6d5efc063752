/*
 * Full-screen overlay listing the downloaded files. It shows the running download's progress, a
 * row of DownloadFilter chips, and one card per DownloadedItem with its type icon, size and date;
 * the item whose id equals activePlaybackTrackId is marked as playing. Each card opens the item
 * in the app on tap and offers share, rename (a dialog that refuses a blank name) and delete (after
 * a confirmation dialog). The filter and the dialog targets are local UI state only.
 */
package com.example.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.AudioFile
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.VideoFile
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.model.DownloadProgressState
import com.example.model.DownloadedFileType
import com.example.model.DownloadedItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The list and the active download come in as inputs, and every file action goes out through a
 * callback. Locally the screen keeps only the filter and the items targeted by the rename and
 * delete dialogs, and each dialog calls its callback only after confirmation.
 */
@Composable
fun DownloadsScreen(
    downloads: List<DownloadedItem>,
    activeDownload: DownloadProgressState?,
    activePlaybackTrackId: String?,
    onClose: () -> Unit,
    onRefresh: () -> Unit,
    onOpenInApp: (DownloadedItem) -> Unit,
    onShare: (DownloadedItem) -> Unit,
    onRename: (DownloadedItem, String) -> Unit,
    onDelete: (DownloadedItem) -> Unit
) {
    // rememberSaveable keeps the chosen filter across configuration changes; an enum value can be
    // saved as Serializable.
    var filter by rememberSaveable { mutableStateOf(DownloadFilter.ALL) }
    // Both dialog targets use plain remember, so an open dialog closes on rotation.
    var renameTarget by remember { mutableStateOf<DownloadedItem?>(null) }
    var deleteTarget by remember { mutableStateOf<DownloadedItem?>(null) }
    // Recomputed on every recomposition from the full list; the header count still uses downloads,
    // not visible.
    val visible = downloads.filter { it.matches(filter) }

    // A Surface without onClick consumes touches, so the WebViews underneath get none.
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(modifier = Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing)) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onClose) {
                    Icon(Icons.Filled.Close, contentDescription = "Close")
                }
                // The count is the unfiltered total: five files with the Images filter showing two
                // still reads "Downloads (5)".
                Text(
                    text = "Downloads (${downloads.size})",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f)
                )
                IconButton(onClick = onRefresh) {
                    Icon(Icons.Filled.Refresh, contentDescription = stringResource(R.string.cd_refresh))
                }
            }

            // Shown only while a download is running; a null state removes the card.
            if (activeDownload != null) {
                ActiveDownloadCard(activeDownload)
            }

            // The chips scroll sideways so every filter stays reachable on narrow screens.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Chip order follows the declaration order of DownloadFilter entries.
                DownloadFilter.entries.forEach { option ->
                    FilterChip(
                        selected = filter == option,
                        onClick = { filter = option },
                        label = { Text(option.label) }
                    )
                }
            }

            // An empty list reads "No downloads yet", while an empty filter result names the
            // filter label, e.g. "No Images downloads".
            if (visible.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(
                            Icons.Filled.FolderOpen,
                            contentDescription = null,
                            modifier = Modifier.size(48.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                        Spacer(Modifier.height(12.dp))
                        Text(
                            text = if (downloads.isEmpty()) "No downloads yet" else "No ${filter.label} downloads",
                            style = MaterialTheme.typography.bodyLarge,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Keys by id keep rows stable when items are added, renamed or removed.
                    // LazyColumn rejects duplicate keys, so ids in the list must be unique. The
                    // playing mark is a plain string equality with activePlaybackTrackId.
                    items(visible, key = { it.id }) { item ->
                        DownloadRow(
                            item = item,
                            isPlaying = item.id == activePlaybackTrackId,
                            onOpen = { onOpenInApp(item) },
                            onShare = { onShare(item) },
                            onRename = { renameTarget = item },
                            onDelete = { deleteTarget = item }
                        )
                    }
                }
            }
        }
    }

    // Composed after the Surface so it overlays the list. The target is cleared before onRename
    // runs, so the dialog closes whatever the callback does to the list.
    renameTarget?.let { item ->
        RenameDialog(
            item = item,
            onDismiss = { renameTarget = null },
            onConfirm = { name ->
                renameTarget = null
                onRename(item, name)
            }
        )
    }

    // Dismissing by Cancel, back or an outside tap only clears the target; onDelete runs only from
    // the Delete button.
    deleteTarget?.let { item ->
        AlertDialog(
            onDismissRequest = { deleteTarget = null },
            title = { Text("Delete file?") },
            text = { Text("\"${item.fileName}\" will be removed from this device.") },
            confirmButton = {
                TextButton(onClick = {
                    deleteTarget = null
                    onDelete(item)
                }) { Text("Delete", color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = {
                TextButton(onClick = { deleteTarget = null }) { Text("Cancel") }
            }
        )
    }
}

/**
 * OTHER files are counted as documents, so each type falls under exactly one filter besides ALL.
 * The when is exhaustive, so a new DownloadFilter or DownloadedFileType value must be mapped here.
 */
private fun DownloadedItem.matches(filter: DownloadFilter): Boolean = when (filter) {
    DownloadFilter.ALL -> true
    DownloadFilter.DOCUMENTS -> fileType == DownloadedFileType.PDF || fileType == DownloadedFileType.OTHER
    DownloadFilter.MEDIA -> fileType == DownloadedFileType.VIDEO || fileType == DownloadedFileType.AUDIO
    DownloadFilter.IMAGES -> fileType == DownloadedFileType.IMAGE
}

/**
 * The icon for each type; the row uses the enum name, such as "PDF", as the icon's content
 * description.
 */
private fun DownloadedFileType.icon(): ImageVector = when (this) {
    DownloadedFileType.PDF -> Icons.Filled.PictureAsPdf
    DownloadedFileType.VIDEO -> Icons.Filled.VideoFile
    DownloadedFileType.AUDIO -> Icons.Filled.AudioFile
    DownloadedFileType.IMAGE -> Icons.Filled.Image
    DownloadedFileType.OTHER -> Icons.Filled.Description
}

/**
 * Binary units with boundaries at powers of 1024: 1023 gives "1023 B", 1024 gives "1.0 KB", 1536
 * gives "1.5 KB" and 5242880 gives "5.0 MB". Locale.US keeps the decimal point a dot; a negative
 * size falls into the first branch, e.g. "-1 B".
 */
private fun formatSize(bytes: Long): String = when {
    bytes < 1024 -> "$bytes B"
    bytes < 1024L * 1024 -> String.format(Locale.US, "%.1f KB", bytes / 1024.0)
    bytes < 1024L * 1024 * 1024 -> String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024))
    else -> String.format(Locale.US, "%.2f GB", bytes / (1024.0 * 1024 * 1024))
}

/**
 * A new formatter is created per call, with month names from the device locale and times in the
 * default time zone; 0 in a UTC zone reads "01 Jan 1970, 00:00".
 */
private fun formatDate(ms: Long): String =
    SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault()).format(Date(ms))

@Composable
private fun ActiveDownloadCard(state: DownloadProgressState) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            // The percentage appears only for a determinate download, and the text shows the raw
            // value.
            Text(
                text = if (state.isIndeterminate) "Downloading ${state.fileName}"
                else "Downloading ${state.fileName} · ${state.progressPercent}%",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(Modifier.height(8.dp))
            // An indeterminate download gets the animated bar with no progress value.
            if (state.isIndeterminate) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            } else {
                // The value is clamped to 0..100 before scaling, so 120 fills the bar while the
                // text above still reads 120%.
                LinearProgressIndicator(
                    progress = { state.progressPercent.coerceIn(0, 100) / 100f },
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}

@Composable
private fun DownloadRow(
    item: DownloadedItem,
    isPlaying: Boolean,
    onOpen: () -> Unit,
    onShare: () -> Unit,
    onRename: () -> Unit,
    onDelete: () -> Unit
) {
    // Tapping anywhere on the card opens the item, the same as the Open button; the icon buttons
    // handle their own taps.
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onOpen),
        colors = CardDefaults.cardColors(
            containerColor = if (isPlaying) MaterialTheme.colorScheme.secondaryContainer
            else MaterialTheme.colorScheme.surfaceVariant
        )
    ) {
        // The end padding is smaller than the start padding, so the icon buttons' touch targets
        // sit near the card edge.
        Column(modifier = Modifier.padding(start = 14.dp, top = 12.dp, end = 6.dp, bottom = 4.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    item.fileType.icon(),
                    contentDescription = item.fileType.name,
                    tint = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.size(32.dp)
                )
                Spacer(Modifier.width(12.dp))
                Column(modifier = Modifier.weight(1f)) {
                    // Long names wrap to two lines and are then cut with an ellipsis.
                    Text(
                        text = item.fileName,
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                    Text(
                        text = "${formatSize(item.sizeBytes)} · ${formatDate(item.downloadedAtMs)}",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // The playing mark is added only for the active track, alongside the
                // secondaryContainer card color.
                if (isPlaying) {
                    Icon(
                        Icons.Filled.GraphicEq,
                        contentDescription = "Now playing",
                        tint = MaterialTheme.colorScheme.secondary,
                        modifier = Modifier.padding(horizontal = 8.dp)
                    )
                }
            }
            // The four actions are right-aligned below the name.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                IconButton(onClick = onOpen) {
                    Icon(Icons.AutoMirrored.Filled.OpenInNew, contentDescription = "Open")
                }
                IconButton(onClick = onShare) {
                    Icon(Icons.Filled.Share, contentDescription = "Share")
                }
                IconButton(onClick = onRename) {
                    Icon(Icons.Filled.Edit, contentDescription = "Rename")
                }
                // This only sets deleteTarget; the file is removed only after the confirmation
                // dialog.
                IconButton(onClick = onDelete) {
                    Icon(Icons.Filled.Delete, contentDescription = "Delete", tint = MaterialTheme.colorScheme.error)
                }
            }
        }
    }
}

@Composable
private fun RenameDialog(item: DownloadedItem, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    // Keyed by item id, so opening the dialog for another item resets the text to that item's
    // current name.
    var name by remember(item.id) { mutableStateOf(item.fileName) }
    // Drives both the error text and the disabled confirm button, so a blank or whitespace-only
    // name can never be confirmed.
    val isBlank = name.isBlank()
    // Confirm passes the trimmed name, e.g. "  notes.pdf " becomes "notes.pdf". The extension is
    // not checked, and an unchanged name still calls onRename.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Rename file") },
        text = {
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                label = { Text("File name") },
                singleLine = true,
                isError = isBlank,
                supportingText = { if (isBlank) Text("Name cannot be empty") }
            )
        },
        confirmButton = {
            TextButton(onClick = { onConfirm(name.trim()) }, enabled = !isBlank) { Text("Rename") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        }
    )
}
