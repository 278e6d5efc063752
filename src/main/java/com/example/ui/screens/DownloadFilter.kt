/*
 * Defines the download filter choices, each carrying its display label.
 */
package com.example.ui.screens

enum class DownloadFilter(val label: String) {
    ALL("All"),
    DOCUMENTS("PDF & Docs"),
    MEDIA("Video & Audio"),
    IMAGES("Images")
}
