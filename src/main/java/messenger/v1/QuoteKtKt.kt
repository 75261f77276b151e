@file:kotlin.jvm.JvmName("QuoteKtKt")

package messenger.v1

/**
 * ```
 * Quote contains denormalized reply metadata.
 * ```
 *
 * Protobuf type `messenger.v1.Quote`
 */
@kotlin.jvm.JvmName("-initializequote")
inline fun quote(block: QuoteKt.Dsl.() -> Unit): Media.Quote =
  QuoteKt.Dsl._create(Media.Quote.newBuilder()).apply { block() }._build()
/**
 * ```
 * Quote contains denormalized reply metadata.
 * ```
 *
 * Protobuf type `messenger.v1.Quote`
 */
inline fun Media.Quote.copy(block: QuoteKt.Dsl.() -> Unit): Media.Quote =
  QuoteKt.Dsl._create(this.toBuilder()).apply { block() }._build()
