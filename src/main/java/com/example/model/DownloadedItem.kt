/*
 * Record of one downloaded file: its identity, storage path, MIME type, size, download time and
 * category.
 */
package com.example.model

data class DownloadedItem(
    val id: String,
    val fileName: String,
    val filePath: String,
    val mimeType: String,
    val sizeBytes: Long,
    val downloadedAtMs: Long,
    val fileType: DownloadedFileType
)
