/*
 * Checks the pure rules the app's jobs rest on, feeding literal inputs and comparing exact results
 * with no server or UI. The rules cover the record-button gesture states, waveform scaling, phone
 * formats, the message payload codec, outbox routing and status labels, notification health,
 * Phoenix socket frames and the media cipher. Each test stands alone and pins the edge cases
 * (empty, short, malformed or out-of-range input) to one fixed answer.
 */
package com.selvevik.android

import com.selvevik.android.data.ContentCodec
import com.selvevik.android.data.DeliveryState
import com.selvevik.android.data.MediaCrypto
import com.selvevik.android.data.NotifHealth
import com.selvevik.android.data.OutboxAction
import com.selvevik.android.data.PhoenixFrame
import com.selvevik.android.data.PhoneNumbers
import com.selvevik.android.data.buildMediaDescriptor
import com.selvevik.android.data.outgoingStatusLabel
import com.selvevik.android.data.routeOutbox
import messenger.v1.Media
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The pure rules the jobs rest on. */
class RulesTest {
    @Test fun recordingGestureTransitions() {
        assertEquals(RecordState.Recording, reduce(RecordState.Idle, RecordEvent.Press))
        // A release with no press before it leaves Idle unchanged.
        assertEquals(RecordState.Idle, reduce(RecordState.Idle, RecordEvent.ReleaseToSend))
        assertEquals(RecordState.SendRequested, reduce(RecordState.Recording, RecordEvent.ReleaseToSend))
        assertEquals(RecordState.Locked, reduce(RecordState.Recording, RecordEvent.SlideLock))
        // Releasing a locked recording previews it instead of sending.
        assertEquals(RecordState.Preview, reduce(RecordState.Locked, RecordEvent.ReleaseToSend))
        assertEquals(RecordState.ConfirmCancel, reduce(RecordState.Locked, RecordEvent.SlideCancel))
        assertEquals(RecordState.Preview, reduce(RecordState.ConfirmCancel, RecordEvent.KeepRecording))
        assertEquals(RecordState.Idle, reduce(RecordState.ConfirmCancel, RecordEvent.ConfirmDiscard))
        // An event that does not fit the current state keeps that state, so a discard after
        // sending was requested is ignored.
        assertEquals(RecordState.SendRequested, reduce(RecordState.SendRequested, RecordEvent.Discard))
    }

    @Test fun waveformKeepsEachSlicesPeakScaledTo255() {
        // Four samples into two buckets: the peaks are 400 and 200, and scaling the largest to 255
        // turns 200 into 255×200/400 = 127.5, truncated to 127.
        val w = normalizeWaveform(listOf(100, 400, 50, 200), 2)
        assertArrayEquals(byteArrayOf(255.toByte(), 127), w)
        // All-zero input yields the requested count of zero buckets.
        assertArrayEquals(ByteArray(3), normalizeWaveform(listOf(0, 0, 0), 3))
        // Fewer samples than buckets leave the gaps silent.
        assertArrayEquals(byteArrayOf(255.toByte(), 0, 255.toByte(), 0), normalizeWaveform(listOf(9, 9), 4))
        // Zero buckets give an empty array whatever the samples.
        assertEquals(0, normalizeWaveform(listOf(1), 0).size)
    }

    @Test fun phoneNumbersNormalizeValidateAndDisplay() {
        // A leading 8 and a bare ten-digit number both come out with +7.
        assertEquals("+79001234567", PhoneNumbers.normalize("8 (900) 123-45-67"))
        assertEquals("+79001234567", PhoneNumbers.normalize("900 123 45 67"))
        // A 00 international prefix turns into +.
        assertEquals("+442071234567", PhoneNumbers.normalize("0044 20 7123 4567"))
        // Digits after a comma are dropped.
        assertEquals("+79001234567", PhoneNumbers.normalize("+7 900 123 45 67,89"))
        assertEquals("", PhoneNumbers.normalize("abc"))
        assertTrue(PhoneNumbers.isValid("+7 900 123 45 67"))
        // Seven digits are too few, and sixteen exceed the 15-digit E.164 maximum.
        assertTrue(!PhoneNumbers.isValid("+7 900 123") && !PhoneNumbers.isValid("+1234567890123456"))
        // An 11-digit +7 number is grouped as (900) 123-45-67; the short +44 number is returned
        // without grouping.
        assertEquals("+7 (900) 123-45-67", PhoneNumbers.display("89001234567"))
        assertEquals("+441234", PhoneNumbers.display("+441234"))
    }

    @Test fun payloadCodecRoundTripsTextMediaAndQuotes() {
        assertEquals(ContentCodec.Decoded.Text("привет"), ContentCodec.decode(ContentCodec.encodeText("привет")))
        // quoteOf cuts the quoted text to 120 characters.
        val quote = ContentCodec.quoteOf("7", "acc:a1", "x".repeat(200))
        assertEquals(120, quote.text.length)
        val quoted = ContentCodec.decode(ContentCodec.encodeText("ответ", quote))
        assertEquals(ContentCodec.Decoded.Text("ответ", quote), quoted)
        val media = buildMediaDescriptor(Media.MediaContent.Kind.VOICE, "audio/ogg", 1500, byteArrayOf(1, 2), ByteArray(0), 0, 0)
        assertEquals(ContentCodec.Decoded.Media(media, quote), ContentCodec.decode(ContentCodec.encodeMedia(media, quote)))
        // Empty input decodes as empty text, and the tab-led bytes are kept whole as text, first
        // byte included.
        assertEquals(ContentCodec.Decoded.Text(""), ContentCodec.decode(ByteArray(0)))
        assertEquals(ContentCodec.Decoded.Text("\u0009ab"), ContentCodec.decode(byteArrayOf(9, 'a'.code.toByte(), 'b'.code.toByte())))
    }

    @Test fun outboxRoutesRowsAndLabelsTheirState() {
        // A row with no media blob is delivered as it is.
        assertEquals(OutboxAction.DELIVER, routeOutbox(null))
        val noKey = buildMediaDescriptor(Media.MediaContent.Kind.PHOTO, "image/jpeg", 0, ByteArray(0), ByteArray(0), 1, 1)
        // A descriptor with no object key is routed to re-upload; once the key is set, the same
        // descriptor is just delivered.
        assertEquals(OutboxAction.REUPLOAD_MEDIA, routeOutbox(noKey.toByteArray()))
        assertEquals(OutboxAction.DELIVER, routeOutbox(noKey.toBuilder().setObjectKey("media/k").build().toByteArray()))
        // Bytes that do not parse as a descriptor are skipped.
        assertEquals(OutboxAction.SKIP, routeOutbox(byteArrayOf(-1, -1, -1)))
        assertEquals("Не доставлено", outgoingStatusLabel(DeliveryState.FAILED, online = true))
        // A failed message reads as undelivered only while online; offline it reads as waiting for
        // the network.
        assertEquals("Ожидает сети…", outgoingStatusLabel(DeliveryState.FAILED, online = false))
        assertEquals(DeliveryState.SENT, DeliveryState.fromProto(0))
        // Both proto value 0 and an unknown raw value 42 map to SENT.
        assertEquals(DeliveryState.SENT, DeliveryState.from(42))
        assertEquals(DeliveryState.READ, DeliveryState.fromProto(4))
    }

    @Test fun notificationHealthPutsNotificationsOffFirst() {
        // When the first flag is false the result is NOTIFICATIONS_OFF whatever the others are;
        // BATTERY_RESTRICTED appears only when the second and third flags are both false.
        assertEquals(NotifHealth.Status.NOTIFICATIONS_OFF, NotifHealth.decide(false, false, true))
        assertEquals(NotifHealth.Status.BATTERY_RESTRICTED, NotifHealth.decide(true, false, false))
        assertEquals(NotifHealth.Status.OK, NotifHealth.decide(true, false, true))
        assertEquals(NotifHealth.Status.OK, NotifHealth.decide(true, true, false))
    }

    @Test fun phoenixFramesEncodeAndRejectMalformedText() {
        val join = PhoenixFrame.decode(PhoenixFrame.join("1", "account:a1").encode())!!
        // A join frame uses its ref as both join ref and ref; a heartbeat carries no join ref.
        assertEquals(listOf("1", "1", "account:a1", "phx_join"), listOf(join.joinRef, join.ref, join.topic, join.event))
        assertNull(PhoenixFrame.heartbeat("2").joinRef)
        // Frames are JSON arrays of join ref, ref, topic, event and payload; isOkReply holds only
        // for a phx_reply whose payload status is "ok".
        assertTrue(PhoenixFrame.decode("""["1","1","account:a1","phx_reply",{"status":"ok"}]""")!!.isOkReply)
        assertTrue(!PhoenixFrame.decode("""["1","1","account:a1","phx_reply",{"status":"error"}]""")!!.isOkReply)
        assertNull(PhoenixFrame.decode("not json"))
        // Text that is not JSON, or an array missing fields, decodes to null instead of throwing.
        assertNull(PhoenixFrame.decode("""[null,null]"""))
    }

    @Test fun mediaCipherRejectsTamperingAndWrongNonce() {
        val key = MediaCrypto.newKey()
        val nonce = MediaCrypto.newNonce()
        val blob = MediaCrypto.encrypt(byteArrayOf(1, 2, 3), key, nonce)
        // The ciphertext is the plaintext length plus a 16-byte authentication tag.
        assertEquals(3 + 16, blob.size)
        // Changing one byte, or decrypting under another nonce, makes decryption throw.
        assertTrue(runCatching { MediaCrypto.decrypt(blob.copyOf().also { it[0] = (it[0] + 1).toByte() }, key, nonce) }.isFailure)
        assertTrue(runCatching { MediaCrypto.decrypt(blob, key, MediaCrypto.newNonce()) }.isFailure)
    }
}
