package com.selvevik.android.data

/** What the outbox flusher should do with one queued row, decided from its
 *  encoded media blob by [routeOutbox]. */
enum class OutboxAction {
    /** Plain text, or media that already has an object key. */
    DELIVER,

    /** Media metadata with an empty object key: the media has to be uploaded again. */
    REUPLOAD_MEDIA,

    /** Nothing sendable: the media blob could not be parsed. */
    SKIP
}
