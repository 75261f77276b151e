/*
 * Wraps a Messenger.ChatSummary.Builder in a Kotlin builder scope, Dsl, whose properties forward
 * every get, set and clear to that builder. Messages come only from the chatSummary and copy
 * functions, which create the Dsl through _create, run the caller's block and finish with _build;
 * the builder stays private, so _build is the only way its state leaves the Dsl.
 */
package messenger.v1

/**
 * Protobuf type `messenger.v1.ChatSummary`
 */
public object ChatSummaryKt {
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: messenger.v1.Messenger.ChatSummary.Builder
  ) {
    public companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: messenger.v1.Messenger.ChatSummary.Builder): Dsl = Dsl(builder)
    }

    /**
     * Each call builds a new immutable ChatSummary from the builder's current state, so later
     * changes to the builder do not alter a message already returned.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): messenger.v1.Messenger.ChatSummary = _builder.build()

    public var chatId: kotlin.String
      @JvmName("getChatId")
      get() = _builder.getChatId()
      @JvmName("setChatId")
      set(value) {
        _builder.setChatId(value)
      }
    public fun clearChatId() {
      _builder.clearChatId()
    }

    public var peerPhone: kotlin.String
      @JvmName("getPeerPhone")
      get() = _builder.getPeerPhone()
      @JvmName("setPeerPhone")
      set(value) {
        _builder.setPeerPhone(value)
      }
    public fun clearPeerPhone() {
      _builder.clearPeerPhone()
    }

    public var lastMessageText: kotlin.String
      @JvmName("getLastMessageText")
      get() = _builder.getLastMessageText()
      @JvmName("setLastMessageText")
      set(value) {
        _builder.setLastMessageText(value)
      }
    public fun clearLastMessageText() {
      _builder.clearLastMessageText()
    }

    public var lastMessageAt: kotlin.Long
      @JvmName("getLastMessageAt")
      get() = _builder.getLastMessageAt()
      @JvmName("setLastMessageAt")
      set(value) {
        _builder.setLastMessageAt(value)
      }
    public fun clearLastMessageAt() {
      _builder.clearLastMessageAt()
    }

    public var unreadCount: kotlin.Int
      @JvmName("getUnreadCount")
      get() = _builder.getUnreadCount()
      @JvmName("setUnreadCount")
      set(value) {
        _builder.setUnreadCount(value)
      }
    /**
     * Resets unreadCount to 0; for example after unreadCount = 5 and then clearUnreadCount(), the
     * built summary reports 0.
     */
    public fun clearUnreadCount() {
      _builder.clearUnreadCount()
    }
  }
}
