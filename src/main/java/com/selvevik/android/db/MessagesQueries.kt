/*
 * Wraps the chat message table in typed SQL reads and writes over a shared driver. Four reads each
 * come in two forms: one hands the nine cursor columns to a caller-supplied mapper, and one builds
 * the matching row class. Each read is a Query that registers its listeners under the "message"
 * table key. Each write runs its statement and then notifies the "message" key, so live queries
 * re-run after any insert, update or delete. Reads never return more than 16384 characters of
 * text, and the last-message read returns at most 256.
 */
package com.selvevik.android.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class MessagesQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * The mapper receives columns in SELECT order. The `!!` reads assume those columns hold no NULL
   * and throw if one does. serverId, mediaBlob and quoteBlob may be null.
   */
  public fun <T : Any> messagesByChat(chatId: String, mapper: (
    clientMessageId: String,
    serverId: String?,
    chatId: String,
    senderId: String,
    text: String,
    createdAt: Long,
    stateRaw: Long,
    mediaBlob: ByteArray?,
    quoteBlob: ByteArray?,
  ) -> T): Query<T> = MessagesByChatQuery(chatId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getBytes(7),
      cursor.getBytes(8)
    )
  }

  /**
   * Builds MessagesByChat rows. The lambda parameter is named chatId_ so it does not shadow the
   * function's own chatId argument.
   */
  public fun messagesByChat(chatId: String): Query<MessagesByChat> = messagesByChat(chatId) { clientMessageId, serverId, chatId_, senderId, text, createdAt, stateRaw, mediaBlob, quoteBlob ->
    MessagesByChat(
      clientMessageId,
      serverId,
      chatId_,
      senderId,
      text,
      createdAt,
      stateRaw,
      mediaBlob,
      quoteBlob
    )
  }

  /**
   * Uses the same column layout as messagesByChat, but selects rows by clientMessageId instead of
   * by chat.
   */
  public fun <T : Any> messageById(clientMessageId: String, mapper: (
    clientMessageId: String,
    serverId: String?,
    chatId: String,
    senderId: String,
    text: String,
    createdAt: Long,
    stateRaw: Long,
    mediaBlob: ByteArray?,
    quoteBlob: ByteArray?,
  ) -> T): Query<T> = MessageByIdQuery(clientMessageId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getBytes(7),
      cursor.getBytes(8)
    )
  }

  public fun messageById(clientMessageId: String): Query<MessageById> = messageById(clientMessageId) { clientMessageId_, serverId, chatId, senderId, text, createdAt, stateRaw, mediaBlob, quoteBlob ->
    MessageById(
      clientMessageId_,
      serverId,
      chatId,
      senderId,
      text,
      createdAt,
      stateRaw,
      mediaBlob,
      quoteBlob
    )
  }

  /**
   * The mapper gets text cut to 256 characters and null for both blob columns, even when the
   * stored row has media or a quote.
   */
  public fun <T : Any> lastByChat(chatId: String, mapper: (
    clientMessageId: String,
    serverId: String?,
    chatId: String,
    senderId: String,
    text: String,
    createdAt: Long,
    stateRaw: Long,
    mediaBlob: ByteArray?,
    quoteBlob: ByteArray?,
  ) -> T): Query<T> = LastByChatQuery(chatId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getBytes(7),
      cursor.getBytes(8)
    )
  }

  public fun lastByChat(chatId: String): Query<LastByChat> = lastByChat(chatId) { clientMessageId, serverId, chatId_, senderId, text, createdAt, stateRaw, mediaBlob, quoteBlob ->
    LastByChat(
      clientMessageId,
      serverId,
      chatId_,
      senderId,
      text,
      createdAt,
      stateRaw,
      mediaBlob,
      quoteBlob
    )
  }

  /**
   * Matches rows sent by `me` whose state equals either `sending` or `failed`. The caller supplies
   * both state codes.
   */
  public fun <T : Any> pendingOutgoing(
    me: String,
    sending: Long,
    failed: Long,
    mapper: (
      clientMessageId: String,
      serverId: String?,
      chatId: String,
      senderId: String,
      text: String,
      createdAt: Long,
      stateRaw: Long,
      mediaBlob: ByteArray?,
      quoteBlob: ByteArray?,
    ) -> T,
  ): Query<T> = PendingOutgoingQuery(me, sending, failed) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getBytes(7),
      cursor.getBytes(8)
    )
  }

  public fun pendingOutgoing(
    me: String,
    sending: Long,
    failed: Long,
  ): Query<PendingOutgoing> = pendingOutgoing(me, sending, failed) { clientMessageId, serverId, chatId, senderId, text, createdAt, stateRaw, mediaBlob, quoteBlob ->
    PendingOutgoing(
      clientMessageId,
      serverId,
      chatId,
      senderId,
      text,
      createdAt,
      stateRaw,
      mediaBlob,
      quoteBlob
    )
  }

  public fun upsert(
    clientMessageId: String,
    serverId: String?,
    chatId: String,
    senderId: String,
    text: String,
    createdAt: Long,
    stateRaw: Long,
    mediaBlob: ByteArray?,
    quoteBlob: ByteArray?,
  ) {
    // INSERT OR REPLACE swaps out any row that conflicts on a uniqueness constraint, rather than
    // failing. Text is stored at full length, and only the reads cap it.
    driver.execute(-1389918978, """
        |INSERT OR REPLACE INTO message(clientMessageId, serverId, chatId, senderId, text, createdAt, stateRaw, mediaBlob, quoteBlob)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 9) {
          bindString(0, clientMessageId)
          bindString(1, serverId)
          bindString(2, chatId)
          bindString(3, senderId)
          bindString(4, text)
          bindLong(5, createdAt)
          bindLong(6, stateRaw)
          bindBytes(7, mediaBlob)
          bindBytes(8, quoteBlob)
        }
    // Every query class in this file listens on "message", so this notification reaches all live
    // reads, whichever chat they cover.
    notifyQueries(-1389918978) { emit -> emit("message") }
  }

  public fun clampOversized() {
    // Truncates stored text in place. A 20000-character text keeps its first 16384 characters, and
    // shorter texts are untouched.
    driver.execute(-1350234493, """UPDATE message SET text = substr(text, 1, 16384) WHERE length(text) > 16384""", 0)
    notifyQueries(-1350234493) { emit -> emit("message") }
  }

  public fun markFailedIfSending(
    failed: Long,
    cmid: String,
    sending: Long,
  ) {
    // Acts as a compare-and-set: the row becomes `failed` only while its state still equals
    // `sending`. A message that has already moved on, or does not exist, is left unchanged.
    driver.execute(872699332, """
        |UPDATE message SET stateRaw = ? WHERE clientMessageId = ? AND stateRaw = ?
        """.trimMargin(), 3) {
          bindLong(0, failed)
          bindString(1, cmid)
          bindLong(2, sending)
        }
    // The notification fires even when the WHERE clause matched no row.
    notifyQueries(872699332) { emit -> emit("message") }
  }

  public fun deleteByClientId(clientMessageId: String) {
    // Deleting an id that is not present changes nothing, but listeners are still notified.
    driver.execute(-359523113, """DELETE FROM message WHERE clientMessageId = ?""", 1) {
          bindString(0, clientMessageId)
        }
    notifyQueries(-359523113) { emit -> emit("message") }
  }

  public fun applyReceiptUpTo(
    state: Long,
    chatId: String,
    me: String,
    sent: Long,
    upTo: Long?,
  ) {
    // Raises my messages in the chat to `state`, but only those whose state is at least `sent` and
    // still below `state`, so no state is ever lowered. For example, with sent=1 and state=3, rows
    // at 1 or 2 become 3, and rows at 3 or higher stay as they are. The serverId is compared as an
    // integer, so "9" counts as below "10" even though it sorts after it as text.
    driver.execute(720204175, """
        |UPDATE message SET stateRaw = ?
        |WHERE chatId = ? AND senderId = ? AND stateRaw >= ? AND stateRaw < ?
        |  AND serverId IS NOT NULL AND CAST(serverId AS INTEGER) <= ?
        """.trimMargin(), 6) {
          bindLong(0, state)
          bindString(1, chatId)
          bindString(2, me)
          bindLong(3, sent)
          bindLong(4, state)
          // A null upTo binds SQL NULL, and `<= NULL` is never true, so no row is updated.
          bindLong(5, upTo)
        }
    notifyQueries(720204175) { emit -> emit("message") }
  }

  private inner class MessagesByChatQuery<out T : Any>(
    public val chatId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listeners are keyed by the table name, which ties this query to the notifications sent by
     * every write above.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("message", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("message", listener = listener)
    }

    /**
     * clientMessageId breaks ties between messages with equal createdAt, so their order stays the
     * same from run to run.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(1200488842,
        """
    |SELECT clientMessageId, serverId, chatId, senderId, substr(text, 1, 16384) AS text, createdAt, stateRaw, mediaBlob, quoteBlob
    |FROM message WHERE chatId = ? ORDER BY createdAt, clientMessageId
    """.trimMargin(), mapper, 1) {
      bindString(0, chatId)
    }

    /**
     * This label is used only for display and does not affect execution.
     */
    override fun toString(): String = "Messages.sq:messagesByChat"
  }

  private inner class MessageByIdQuery<out T : Any>(
    public val clientMessageId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("message", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("message", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(1486033418,
        """
    |SELECT clientMessageId, serverId, chatId, senderId, substr(text, 1, 16384) AS text, createdAt, stateRaw, mediaBlob, quoteBlob
    |FROM message WHERE clientMessageId = ?
    """.trimMargin(), mapper, 1) {
      bindString(0, clientMessageId)
    }

    override fun toString(): String = "Messages.sq:messageById"
  }

  private inner class LastByChatQuery<out T : Any>(
    public val chatId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("message", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("message", listener = listener)
    }

    /**
     * Sorts both keys in descending order and takes one row, so it picks the message that
     * messagesByChat would list last.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(-1792757036,
        """
    |SELECT clientMessageId, serverId, chatId, senderId, substr(text, 1, 256) AS text, createdAt, stateRaw, CAST(NULL AS BLOB) AS mediaBlob, CAST(NULL AS BLOB) AS quoteBlob
    |FROM message WHERE chatId = ? ORDER BY createdAt DESC, clientMessageId DESC LIMIT 1
    """.trimMargin(), mapper, 1) {
      bindString(0, chatId)
    }

    override fun toString(): String = "Messages.sq:lastByChat"
  }

  private inner class PendingOutgoingQuery<out T : Any>(
    public val me: String,
    public val sending: Long,
    public val failed: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("message", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("message", listener = listener)
    }

    /**
     * Returns the oldest pending message first, by createdAt alone. Rows with equal timestamps
     * have no fixed order.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(19334964,
        """
    |SELECT clientMessageId, serverId, chatId, senderId, substr(text, 1, 16384) AS text, createdAt, stateRaw, mediaBlob, quoteBlob
    |FROM message WHERE senderId = ? AND stateRaw IN (?, ?) ORDER BY createdAt
    """.trimMargin(), mapper, 3) {
      bindString(0, me)
      bindLong(1, sending)
      bindLong(2, failed)
    }

    override fun toString(): String = "Messages.sq:pendingOutgoing"
  }
}
