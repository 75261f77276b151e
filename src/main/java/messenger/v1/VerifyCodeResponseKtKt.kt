/*
 * Entry points and a nullable reader for VerifyCodeResponse. verifyCodeResponse and copy run the
 * block on a Dsl that wraps a fresh builder or a toBuilder() builder, then build the result.
 * tokensOrNull works on messages and builders and returns null exactly when hasTokens is false, so
 * verifyCodeResponse {} gives null.
 */
@file:JvmName("VerifyCodeResponseKtKt")
package messenger.v1

/**
 * Constructs a [messenger.v1.Auth.VerifyCodeResponse] using the type-safe Dsl.
 */
@kotlin.jvm.JvmSynthetic
@kotlin.jvm.JvmName("_initializeverifyCodeResponse")
public inline fun verifyCodeResponse(block: messenger.v1.VerifyCodeResponseKt.Dsl.() -> kotlin.Unit): messenger.v1.Auth.VerifyCodeResponse =
  messenger.v1.VerifyCodeResponseKt.Dsl._create(messenger.v1.Auth.VerifyCodeResponse.newBuilder()).apply { block() }._build()
@kotlin.jvm.JvmSynthetic
public inline fun messenger.v1.Auth.VerifyCodeResponse.copy(block: messenger.v1.VerifyCodeResponseKt.Dsl.() -> kotlin.Unit): messenger.v1.Auth.VerifyCodeResponse =
  messenger.v1.VerifyCodeResponseKt.Dsl._create(this.toBuilder()).apply { block() }._build()
public val messenger.v1.Auth.VerifyCodeResponseOrBuilder.tokensOrNull: messenger.v1.Auth.AuthTokens?
  get() = if (hasTokens()) getTokens() else null
