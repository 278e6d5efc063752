/*
 * Fixed set of categories that a downloaded item is tagged with.
 */
package com.example.model

enum class DownloadedFileType {
    PDF, VIDEO, AUDIO, IMAGE, OTHER
}
