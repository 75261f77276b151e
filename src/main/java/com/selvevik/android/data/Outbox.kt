package com.selvevik.android.data

import messenger.v1.Media

/** Pure routing decision for the outbox. [mediaBlob] is the row's encoded media
 *  metadata; null means a plain text row. An unparsable blob is SKIPped. */
fun routeOutbox(mediaBlob: ByteArray?): OutboxAction {
    if (mediaBlob == null) return OutboxAction.DELIVER
    // Any parse failure becomes null, so a corrupt blob is skipped instead of throwing inside the
    // flusher.
    val media = runCatching { Media.MediaContent.parseFrom(mediaBlob) }.getOrNull()
        ?: return OutboxAction.SKIP
    return if (media.objectKey.isEmpty()) OutboxAction.REUPLOAD_MEDIA else OutboxAction.DELIVER
}

/** Status line shown under an outgoing message; a failed send reads as waiting
 *  for the network while offline. */
fun outgoingStatusLabel(state: DeliveryState, online: Boolean): String = when (state) {
    DeliveryState.SENDING -> "Отправляется…"
    DeliveryState.SENT -> "Отправлено"
    DeliveryState.DELIVERED -> "Доставлено"
    DeliveryState.READ -> "Прочитано"
    // Only FAILED depends on connectivity; offline it reads as waiting rather than undelivered.
    DeliveryState.FAILED -> if (online) "Не доставлено" else "Ожидает сети…"
}
