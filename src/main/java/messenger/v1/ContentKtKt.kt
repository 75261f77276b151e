/*
 * content builds a Media.Content from a fresh builder and copy from this message's values; the two
 * OrNull properties work on both messages and builders, returning null instead of a default
 * instance when a field is absent.
 */
@file:kotlin.jvm.JvmName("ContentKtKt")

package messenger.v1

@kotlin.jvm.JvmName("_initializecontent")
public inline fun content(block: messenger.v1.ContentKt.Dsl.() -> kotlin.Unit): messenger.v1.Media.Content =
  messenger.v1.ContentKt.Dsl._create(messenger.v1.Media.Content.newBuilder()).apply { block() }._build()

/**
 * Protobuf type `messenger.v1.Content`
 */
public inline fun `Media`.`Content`.copy(block: messenger.v1.ContentKt.Dsl.() -> kotlin.Unit): messenger.v1.Media.Content =
  messenger.v1.ContentKt.Dsl._create(this.toBuilder()).apply { block() }._build()

public val `Media`.`ContentOrBuilder`.`mediaOrNull`: messenger.v1.`Media`.`MediaContent`?
  get() = if (hasMedia()) getMedia() else null

public val `Media`.`ContentOrBuilder`.`quoteOrNull`: messenger.v1.`Media`.`Quote`?
  get() = if (hasQuote()) getQuote() else null
