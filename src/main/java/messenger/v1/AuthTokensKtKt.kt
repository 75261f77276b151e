/*
 * authTokens starts from an empty Auth.AuthTokens builder while copy starts from this message's
 * toBuilder, so in copy any field the block leaves alone keeps its current value in the new
 * message.
 */
@file:kotlin.jvm.JvmName("AuthTokensKtKt")

package messenger.v1

@kotlin.jvm.JvmName("_initializeauthTokens")
public inline fun authTokens(block: messenger.v1.AuthTokensKt.Dsl.() -> kotlin.Unit): messenger.v1.`Auth`.`AuthTokens` =
  messenger.v1.AuthTokensKt.Dsl._create(messenger.v1.`Auth`.`AuthTokens`.newBuilder()).apply { block() }._build()

/**
 * Protobuf type `messenger.v1.AuthTokens`
 */
public inline fun `Auth`.`AuthTokens`.copy(block: messenger.v1.AuthTokensKt.Dsl.() -> kotlin.Unit): messenger.v1.`Auth`.`AuthTokens` =
  messenger.v1.AuthTokensKt.Dsl._create(this.toBuilder()).apply { block() }._build()
