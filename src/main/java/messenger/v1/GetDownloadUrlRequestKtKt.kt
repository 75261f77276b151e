/*
 * getDownloadUrlRequest starts from an empty builder and copy from this request's values; for
 * instance copy { objectKey = k } returns a new request with objectKey k and leaves the original
 * unchanged, since messages are immutable.
 */
@file:kotlin.jvm.JvmName("GetDownloadUrlRequestKtKt")

package messenger.v1

@kotlin.jvm.JvmName("_initializegetDownloadUrlRequest")
public inline fun getDownloadUrlRequest(block: messenger.v1.GetDownloadUrlRequestKt.Dsl.() -> kotlin.Unit): messenger.v1.Media.GetDownloadUrlRequest =
  messenger.v1.GetDownloadUrlRequestKt.Dsl._create(messenger.v1.Media.GetDownloadUrlRequest.newBuilder()).apply { block() }._build()

/**
 * Protobuf type `messenger.v1.GetDownloadUrlRequest`
 */
public inline fun `Media`.`GetDownloadUrlRequest`.copy(block: messenger.v1.GetDownloadUrlRequestKt.Dsl.() -> kotlin.Unit): messenger.v1.Media.GetDownloadUrlRequest =
  messenger.v1.GetDownloadUrlRequestKt.Dsl._create(this.toBuilder()).apply { block() }._build()
