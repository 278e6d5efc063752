/*
 * Progress of one named file download, as a percentage unless flagged indeterminate.
 */
package com.example.model

data class DownloadProgressState(
    val fileName: String,
    val progressPercent: Int,
    val isIndeterminate: Boolean
)
