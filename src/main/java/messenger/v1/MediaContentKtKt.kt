/*
 * Creates a MediaContent from a block, or copies one: copy { width = 640 } keeps every other field
 * of the source and changes only width.
 */
@file:kotlin.jvm.JvmName("MediaContentKtKt")

package messenger.v1

@kotlin.jvm.JvmName("-initializemediaContent")
 public inline fun mediaContent(block: MediaContentKt.Dsl.() -> Unit): Media.MediaContent =
  MediaContentKt.Dsl._create(Media.MediaContent.newBuilder()).apply { block() }._build()
public inline fun Media.MediaContent.copy(block: MediaContentKt.Dsl.() -> Unit): Media.MediaContent =
  MediaContentKt.Dsl._create(this.toBuilder()).apply { block() }._build()
