@file:JvmName("ChatRepositoryKt")

package com.selvevik.android.data

import com.google.protobuf.ByteString
import messenger.v1.Media
import messenger.v1.mediaContent

/** Builds a MediaContent descriptor. */
fun buildMediaDescriptor(
    kind: Media.MediaContent.Kind, mime: String, durationMs: Int,
    waveform: ByteArray, thumbnailJpeg: ByteArray, width: Int, height: Int,
): Media.MediaContent = mediaContent {
    this.kind = kind
    this.mime = mime
    this.durationMs = durationMs
    // copyFrom copies the bytes, so later changes to the caller's arrays do not reach the
    // descriptor.
    this.waveform = ByteString.copyFrom(waveform)
    this.thumbnail = ByteString.copyFrom(thumbnailJpeg)
    this.width = width
    this.height = height
}

/** User-visible text label for a media kind. */
fun mediaLabel(kind: Media.MediaContent.Kind): String = when (kind) {
    // Any kind other than VOICE or VIDEO, including unrecognized ones, gets the photo label.
    Media.MediaContent.Kind.VOICE -> "🎤 Голосовое"
    Media.MediaContent.Kind.VIDEO -> "📹 Видео"
    else -> "📷 Фото"
}
