/*
 * Supplies the refreshResponse and copy entry points, which run a Dsl block over a new or
 * prefilled RefreshResponse builder. Also supplies a nullable tokens reader that works on both
 * built messages and builders.
 */
@file:kotlin.jvm.JvmName("RefreshResponseKtKt")

package messenger.v1

/**
 * ```
 * RefreshResponse
 * ```
 *
 * Protobuf type `messenger.v1.RefreshResponse`
 */
@kotlin.jvm.JvmName("-initializerefreshResponse")
public inline fun refreshResponse(block: messenger.v1.RefreshResponseKt.Dsl.() -> kotlin.Unit):
    messenger.v1.Auth.RefreshResponse =
  messenger.v1.RefreshResponseKt.Dsl._create(messenger.v1.Auth.RefreshResponse.newBuilder()).apply { block() }._build()

/**
 * copy leaves the receiver intact. For example, copy { clearTokens() } returns a message whose
 * hasTokens is false, while the original keeps its tokens.
 */
@kotlin.jvm.JvmSynthetic
public inline fun messenger.v1.Auth.RefreshResponse.copy(block: messenger.v1.RefreshResponseKt.Dsl.() -> Unit): messenger.v1.Auth.RefreshResponse =
  messenger.v1.RefreshResponseKt.Dsl._create(this.toBuilder()).apply { block() }._build()

/**
 * `.messenger.v1.AuthTokens tokens`
 */
public val Auth.RefreshResponseOrBuilder.tokensOrNull: messenger.v1.Auth.AuthTokens?
  get() = if (hasTokens()) getTokens() else null
