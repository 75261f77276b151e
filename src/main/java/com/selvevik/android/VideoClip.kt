package com.selvevik.android

import java.io.File

/** Video clip with its JPEG thumbnail and dimensions. */
data class VideoClip(
    val file: File,
    val durationMs: Int,
    val thumbnailJpeg: ByteArray,
    val width: Int,
    val height: Int,
    val mime: String = "video/mp4",
)
