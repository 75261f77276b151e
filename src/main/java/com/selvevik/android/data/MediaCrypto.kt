/*
 * Turns a picked image into two JPEGs and encrypts or decrypts byte arrays with AES-GCM. prepare
 * reads the URI's bytes, decodes them upright using the EXIF orientation, and scales the result
 * twice from that one bitmap: once for the full image (long edge 1600) and once for the thumbnail
 * (long edge 512). It then compresses both and recycles every bitmap it made. encrypt and decrypt
 * build a fresh Cipher on each call, so decrypt needs the same key and nonce that encrypt used.
 */
package com.selvevik.android.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.security.SecureRandom

import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Take a picked image and produce two JPEGs: a downscaled full-quality one and a small thumbnail.
 * Also provides AES-GCM helpers for encrypting and decrypting such media.
 */
object MediaCrypto {

    data class Prepared(
        val fullJpeg: ByteArray,
        val thumbnailJpeg: ByteArray,
        val width: Int,
        val height: Int,
    )

    private const val MAX_FULL_PX = 1600
    private const val THUMB_PX = 512
    private const val FULL_QUALITY = 80
    private const val THUMB_QUALITY = 76

    fun prepare(context: Context, uri: Uri): Prepared {
        // The !! throws if the resolver returns no stream for the URI.
        val bytes = context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        // Decode to a Bitmap, respecting EXIF orientation (phone photos are often stored rotated).
        val oriented = decodeOriented(bytes)
        val full = scaleDown(oriented, MAX_FULL_PX)
        // The thumbnail scales from the oriented bitmap, not from full, so it is not built from an
        // already-downscaled copy.
        val thumb = scaleDown(oriented, THUMB_PX)
        val prepared = Prepared(
            fullJpeg = full.toJpeg(FULL_QUALITY),
            thumbnailJpeg = thumb.toJpeg(THUMB_QUALITY),
            width = full.width,
            height = full.height,
        )
        // Release the intermediates; `scaleDown` returns the source itself when no scaling was needed.
        if (oriented !== full) oriented.recycle()
        // For an image of 512 px or less, thumb, full and oriented are all the same bitmap, so
        // this check stops full from being recycled twice.
        if (thumb !== full) thumb.recycle()
        full.recycle()
        return prepared
    }

    // ---- AES-256-GCM ---------------------------------------------------------------------------

    fun newKey(): ByteArray = ByteArray(32).also { SecureRandom().nextBytes(it) }
    /**
     * 12 bytes is the standard GCM nonce length; a nonce must not be reused under the same key.
     */
    fun newNonce(): ByteArray = ByteArray(NONCE_LEN).also { SecureRandom().nextBytes(it) }

    /**
     * doFinal returns the ciphertext with the 128-bit tag appended, so the output is 16 bytes
     * longer than plain.
     */
    fun encrypt(plain: ByteArray, key: ByteArray, nonce: ByteArray): ByteArray =
        cipher(Cipher.ENCRYPT_MODE, key, nonce).doFinal(plain)

    /**
     * A wrong key, nonce or tag makes doFinal throw instead of returning bytes.
     */
    fun decrypt(blob: ByteArray, key: ByteArray, nonce: ByteArray): ByteArray =
        cipher(Cipher.DECRYPT_MODE, key, nonce).doFinal(blob)

    private fun cipher(mode: Int, key: ByteArray, nonce: ByteArray): Cipher =
        Cipher.getInstance("AES/GCM/NoPadding").apply {
            init(mode, SecretKeySpec(key, "AES"), GCMParameterSpec(GCM_TAG_BITS, nonce))
        }

    private const val NONCE_LEN = 12
    private const val GCM_TAG_BITS = 128

    // ---- bitmap helpers ------------------------------------------------------------------------

    private fun decodeOriented(bytes: ByteArray): Bitmap {
        val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            ?: error("not a decodable image")
        // Unreadable EXIF data, or an orientation value other than these three, leaves the image
        // unrotated.
        val deg = try {
            when (ExifInterface(ByteArrayInputStream(bytes)).getAttributeInt(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL
            )) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                else -> 0f
            }
        } catch (_: Throwable) {
            0f
        }
        if (deg == 0f) return bmp
        val matrix = Matrix().apply { postRotate(deg) }
        val rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, matrix, true)
        // createBitmap can return its source unchanged; recycling it then would destroy the
        // result.
        if (rotated !== bmp) bmp.recycle()
        return rotated
    }

    private fun scaleDown(bmp: Bitmap, maxPx: Int): Bitmap {
        val longEdge = maxOf(bmp.width, bmp.height)
        if (longEdge <= maxPx) return bmp
        // For example, a 4000×3000 image gives s = 0.4 and a 1600×1200 full image; the thumbnail
        // gets s = 0.128 and comes out 512×384.
        val s = maxPx.toFloat() / longEdge
        return Bitmap.createScaledBitmap(
            bmp,
            (bmp.width * s).toInt(),
            (bmp.height * s).toInt(),
            true,
        )
    }

    private fun Bitmap.toJpeg(quality: Int): ByteArray =
        ByteArrayOutputStream().also { compress(Bitmap.CompressFormat.JPEG, quality, it) }.toByteArray()
}
