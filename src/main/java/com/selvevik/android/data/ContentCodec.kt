/*
 * Encodes a message payload as a one-byte format tag followed by UTF-8 text or a serialized
 * protobuf, and decodes it back into a Decoded text or media value. The encoders use the plain
 * text or media tag when there is no quote, and wrap the body and quote in Media.Content
 * otherwise. decode reverses this by switching on the first byte.
 */
package com.selvevik.android.data

import com.google.protobuf.InvalidProtocolBufferException
import messenger.v1.Media

/**
 * Полезная нагрузка сообщения.
 * Первый байт — формат:
 *  • 1 (0x01): простой текст, остаток — UTF-8.
 *  • 2 (0x02): медиа — остаток сериализован Media.MediaContent.
 *  • 3 (0x03): protobuf Media.Content — текст или медиа вместе с цитатой.
 */
object ContentCodec {
    private const val TEXT: Byte = 1
    private const val MEDIA: Byte = 2
    private const val CONTENT: Byte = 3

    fun encodeText(text: String, quote: Media.Quote? = null): ByteArray {
        if (quote == null) return byteArrayOf(TEXT) + text.toByteArray(Charsets.UTF_8)
        val content = Media.Content.newBuilder()
            .setText(text)
            .setQuote(quote)
            .build()
        return byteArrayOf(CONTENT) + content.toByteArray()
    }

    fun encodeMedia(media: Media.MediaContent, quote: Media.Quote? = null): ByteArray {
        if (quote == null) return byteArrayOf(MEDIA) + media.toByteArray()
        val content = Media.Content.newBuilder()
            .setMedia(media)
            .setQuote(quote)
            .build()
        return byteArrayOf(CONTENT) + content.toByteArray()
    }

    /**
     * The snippet is cut to its first 120 characters, so a 300-character snippet keeps only
     * characters 0 to 119.
     */
    fun quoteOf(messageId: String, author: String, snippet: String): Media.Quote =
        Media.Quote.newBuilder()
            .setMessageId(messageId)
            .setAuthor(author)
            .setText(snippet.take(120))
            .build()

    sealed interface Decoded {
        val quote: messenger.v1.Media.Quote?

        data class Text(val text: String, override val quote: messenger.v1.Media.Quote? = null) : Decoded
        data class Media(
            val media: messenger.v1.Media.MediaContent,
            override val quote: messenger.v1.Media.Quote? = null,
        ) : Decoded
    }

    /**
     * Only the media and content branches call parseFrom, so only they can throw; the text
     * branches never do.
     */
    @Throws(InvalidProtocolBufferException::class)
    fun decode(bytes: ByteArray): Decoded {
        // Empty input returns empty text with no quote instead of failing on bytes[0].
        if (bytes.isEmpty()) return Decoded.Text("")
        return when (bytes[0]) {
            // Skips the tag byte, so the payload [1] decodes to an empty string.
            TEXT -> Decoded.Text(String(bytes, 1, bytes.size - 1, Charsets.UTF_8))
            MEDIA -> Decoded.Media(Media.MediaContent.parseFrom(bytes.copyOfRange(1, bytes.size)))
            CONTENT -> {
                val content = Media.Content.parseFrom(bytes.copyOfRange(1, bytes.size))
                val quote = if (content.hasQuote()) content.quote else null
                // Any body case other than MEDIA, including an unset body, becomes text; an unset
                // body gives the proto default empty string.
                when (content.bodyCase) {
                    Media.Content.BodyCase.MEDIA -> Decoded.Media(content.media, quote)
                    else -> Decoded.Text(content.text, quote)
                }
            }
            // Неизвестный формат ведём как обычный текст, а не теряем сообщение.
            else -> Decoded.Text(String(bytes, Charsets.UTF_8))
        }
    }
}
