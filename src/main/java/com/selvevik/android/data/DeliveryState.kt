package com.selvevik.android.data

/** Состояние доставки сообщения. */
enum class DeliveryState(val raw: Long) {
    SENDING(1), SENT(2), DELIVERED(3), READ(4), FAILED(99);

    companion object {
        /**
         * Any unknown raw code falls back to SENT, so this never throws.
         */
        fun from(raw: Long): DeliveryState =
            entries.find { it.raw == raw } ?: SENT

        /** По номеру из proto: 0 = не задано (остаются на «отправлено»). */
        fun fromProto(number: Int): DeliveryState =
            if (number == 0) SENT else from(number.toLong())
    }
}
