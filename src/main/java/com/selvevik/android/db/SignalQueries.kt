/*
 * Gives typed read and write access to a set of key tables: one fixed-row identity record,
 * pre-key, signed pre-key and Kyber pre-key records, Kyber base-key sightings, and per-name,
 * per-device sessions, identities and sender keys. Reads return SQLDelight Query objects that hold
 * their arguments and run the SQL through the driver each time they are executed. Writes run one
 * statement on the driver and then emit the name of the table they touched. A Query registered on
 * that table is told to re-run, which is how observers see the change. Nothing here orders calls
 * beyond that: a read of a key that was never written returns no rows.
 */
package com.selvevik.android.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * All statements go through the single driver handed to the constructor, and TransacterImpl
 * supplies transaction support and the notifyQueries bookkeeping that the write methods rely on.
 */
public class SignalQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * The mapper gets columns by position, so its order must match the SELECT list: index 0 is
   * identityKeyPair and index 1 is registrationId. The WHERE id = 1 filter pairs with selfPut,
   * which always writes row 1, so this yields at most that one row, or none before the first
   * selfPut. The !! makes a NULL column throw instead of reaching the mapper.
   */
  public fun <T : Any> selfGet(mapper: (identityKeyPair: ByteArray, registrationId: Long) -> T): Query<T> = Query(-1_000_719_777, arrayOf("signalSelf"), driver, "Signal.sq", "selfGet", "SELECT identityKeyPair, registrationId FROM signalSelf WHERE id = 1") { cursor ->
    mapper(
      cursor.getBytes(0)!!,
      cursor.getLong(1)!!
    )
  }

  /**
   * Same query as the generic overload, with each row packed into a SelfGet value so callers need
   * no mapper of their own.
   */
  public fun selfGet(): Query<SelfGet> = selfGet { identityKeyPair, registrationId ->
    SelfGet(
      identityKeyPair,
      registrationId
    )
  }

  /**
   * Returns the record blob for one id, or no rows if the id is absent; the id is kept in
   * PreKeyGetQuery and bound again on each execution.
   */
  public fun preKeyGet(id: Long): Query<ByteArray> = PreKeyGetQuery(id) { cursor ->
    cursor.getBytes(0)!!
  }

  /**
   * Yields one COUNT(*) row, so a missing id gives 0 rather than an empty result; callers test the
   * count against zero.
   */
  public fun preKeyContains(id: Long): Query<Long> = PreKeyContainsQuery(id) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Counts every row of signalPreKey; with an empty table the single result row is 0.
   */
  public fun preKeyCount(): Query<Long> = Query(921_922_856, arrayOf("signalPreKey"), driver, "Signal.sq", "preKeyCount", "SELECT COUNT(*) FROM signalPreKey") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Returns every stored record blob in whatever order SQLite yields, since the SQL has no ORDER
   * BY.
   */
  public fun preKeyAll(): Query<ByteArray> = Query(27_772_922, arrayOf("signalPreKey"), driver, "Signal.sq", "preKeyAll", "SELECT record FROM signalPreKey") { cursor ->
    cursor.getBytes(0)!!
  }

  public fun signedGet(id: Long): Query<ByteArray> = SignedGetQuery(id) { cursor ->
    cursor.getBytes(0)!!
  }

  public fun signedAll(): Query<ByteArray> = Query(-1_123_612_262, arrayOf("signalSignedPreKey"), driver, "Signal.sq", "signedAll", "SELECT record FROM signalSignedPreKey") { cursor ->
    cursor.getBytes(0)!!
  }

  public fun signedContains(id: Long): Query<Long> = SignedContainsQuery(id) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Like preKeyGet but reads signalKyberPreKey; the used flag set by kyberPut and kyberMarkUsed is
   * not selected, so a marked key is still returned.
   */
  public fun kyberGet(id: Long): Query<ByteArray> = KyberGetQuery(id) { cursor ->
    cursor.getBytes(0)!!
  }

  public fun kyberAll(): Query<ByteArray> = Query(-1_730_887_125, arrayOf("signalKyberPreKey"), driver, "Signal.sq", "kyberAll", "SELECT record FROM signalKyberPreKey") { cursor ->
    cursor.getBytes(0)!!
  }

  public fun kyberContains(id: Long): Query<Long> = KyberContainsQuery(id) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Counts rows whose kyberId, signedId and baseKey all match, with the blob compared byte for
   * byte. Used after kyberBaseAdd, a result of 1 means the triple was already recorded and 0 means
   * it is new.
   */
  public fun kyberBaseSeen(
    kyberId: Long,
    signedId: Long,
    baseKey: ByteArray,
  ): Query<Long> = KyberBaseSeenQuery(kyberId, signedId, baseKey) { cursor ->
    cursor.getLong(0)!!
  }

  public fun sessionGet(name: String, deviceId: Long): Query<ByteArray> = SessionGetQuery(name, deviceId) { cursor ->
    cursor.getBytes(0)!!
  }

  public fun sessionContains(name: String, deviceId: Long): Query<Long> = SessionContainsQuery(name, deviceId) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Lists the device ids stored under a name, leaving out device 1. With sessions (alice, 1),
   * (alice, 2) and (alice, 3), it returns 2 and 3; with only (alice, 1) it returns no rows.
   */
  public fun sessionSubDevices(name: String): Query<Long> = SessionSubDevicesQuery(name) { cursor ->
    cursor.getLong(0)!!
  }

  public fun identityGet(name: String, deviceId: Long): Query<ByteArray> = IdentityGetQuery(name, deviceId) { cursor ->
    cursor.getBytes(0)!!
  }

  /**
   * The record is keyed by all three of name, deviceId and distributionId, so the same name and
   * device can hold a separate record per distribution id.
   */
  public fun senderKeyGet(
    name: String,
    deviceId: Long,
    distributionId: String,
  ): Query<ByteArray> = SenderKeyGetQuery(name, deviceId, distributionId) { cursor ->
    cursor.getBytes(0)!!
  }

  /**
   * INSERT OR REPLACE on the fixed id 1 keeps signalSelf to that single row: each call overwrites
   * the previous key pair and registration id instead of adding a row.
   */
  public fun selfPut(identityKeyPair: ByteArray, registrationId: Long) {
    driver.execute(-1_000_710_632, """INSERT OR REPLACE INTO signalSelf(id, identityKeyPair, registrationId) VALUES (1, ?, ?)""", 2) {
      bindBytes(0, identityKeyPair)
      bindLong(1, registrationId)
    }
    // Emitting the table name after the write makes every Query listening on signalSelf re-run;
    // inside a transaction, TransacterImpl holds the notice until the transaction ends.
    notifyQueries(-1_000_710_632) { emit ->
      emit("signalSelf")
    }
  }

  /**
   * A null id is bound as SQL NULL. A row with the same key is replaced rather than causing a
   * constraint error.
   */
  public fun preKeyPut(id: Long?, record: ByteArray) {
    driver.execute(27_787_624, """INSERT OR REPLACE INTO signalPreKey(id, record) VALUES (?, ?)""", 2) {
      bindLong(0, id)
      bindBytes(1, record)
    }
    notifyQueries(27_787_624) { emit ->
      emit("signalPreKey")
    }
  }

  /**
   * Deleting an absent id changes nothing and raises no error, but listeners are still notified.
   */
  public fun preKeyDelete(id: Long) {
    driver.execute(-1_466_045_262, """DELETE FROM signalPreKey WHERE id = ?""", 1) {
      bindLong(0, id)
    }
    notifyQueries(-1_466_045_262) { emit ->
      emit("signalPreKey")
    }
  }

  public fun signedPut(id: Long?, record: ByteArray) {
    driver.execute(-1_123_597_560, """INSERT OR REPLACE INTO signalSignedPreKey(id, record) VALUES (?, ?)""", 2) {
      bindLong(0, id)
      bindBytes(1, record)
    }
    notifyQueries(-1_123_597_560) { emit ->
      emit("signalSignedPreKey")
    }
  }

  public fun signedDelete(id: Long) {
    driver.execute(1_521_731_346, """DELETE FROM signalSignedPreKey WHERE id = ?""", 1) {
      bindLong(0, id)
    }
    notifyQueries(1_521_731_346) { emit ->
      emit("signalSignedPreKey")
    }
  }

  /**
   * The literal 0 for used means every insert or replace clears the flag, so rewriting a record
   * that kyberMarkUsed had marked resets it to unused.
   */
  public fun kyberPut(id: Long?, record: ByteArray) {
    driver.execute(-1_730_872_423, """INSERT OR REPLACE INTO signalKyberPreKey(id, record, used) VALUES (?, ?, 0)""", 2) {
      bindLong(0, id)
      bindBytes(1, record)
    }
    notifyQueries(-1_730_872_423) { emit ->
      emit("signalKyberPreKey")
    }
  }

  /**
   * Sets the flag only; the record stays readable through kyberGet and kyberAll. An unknown id
   * updates no row.
   */
  public fun kyberMarkUsed(id: Long) {
    driver.execute(-903_367_200, """UPDATE signalKyberPreKey SET used = 1 WHERE id = ?""", 1) {
      bindLong(0, id)
    }
    notifyQueries(-903_367_200) { emit ->
      emit("signalKyberPreKey")
    }
  }

  public fun kyberBaseAdd(
    kyberId: Long,
    signedId: Long,
    baseKey: ByteArray,
  ) {
    // INSERT OR IGNORE makes a repeat of an already stored triple a silent no-op, so calling this
    // twice with the same values is harmless and kyberBaseSeen then counts it once.
    driver.execute(-508_285_030, """INSERT OR IGNORE INTO signalKyberBaseKey(kyberId, signedId, baseKey) VALUES (?, ?, ?)""", 3) {
      bindLong(0, kyberId)
      bindLong(1, signedId)
      bindBytes(2, baseKey)
    }
    notifyQueries(-508_285_030) { emit ->
      emit("signalKyberBaseKey")
    }
  }

  public fun sessionPut(
    name: String,
    deviceId: Long,
    record: ByteArray,
  ) {
    // One row per (name, deviceId): writing the same pair again replaces the earlier record.
    driver.execute(-2_124_930_428, """INSERT OR REPLACE INTO signalSession(name, deviceId, record) VALUES (?, ?, ?)""", 3) {
      bindString(0, name)
      bindLong(1, deviceId)
      bindBytes(2, record)
    }
    notifyQueries(-2_124_930_428) { emit ->
      emit("signalSession")
    }
  }

  public fun sessionDelete(name: String, deviceId: Long) {
    driver.execute(-637_868_522, """DELETE FROM signalSession WHERE name = ? AND deviceId = ?""", 2) {
      bindString(0, name)
      bindLong(1, deviceId)
    }
    notifyQueries(-637_868_522) { emit ->
      emit("signalSession")
    }
  }

  /**
   * Removes the sessions for every device under the name, device 1 included, unlike
   * sessionSubDevices, which leaves device 1 out.
   */
  public fun sessionDeleteAllByName(name: String) {
    driver.execute(-98_200_819, """DELETE FROM signalSession WHERE name = ?""", 1) {
      bindString(0, name)
    }
    notifyQueries(-98_200_819) { emit ->
      emit("signalSession")
    }
  }

  public fun identityPut(
    name: String,
    deviceId: Long,
    identityKey: ByteArray,
  ) {
    // Replaces any identity key already stored for the same name and device, so the latest write
    // wins.
    driver.execute(-44_176_154, """INSERT OR REPLACE INTO signalIdentity(name, deviceId, identityKey) VALUES (?, ?, ?)""", 3) {
      bindString(0, name)
      bindLong(1, deviceId)
      bindBytes(2, identityKey)
    }
    notifyQueries(-44_176_154) { emit ->
      emit("signalIdentity")
    }
  }

  public fun senderKeyPut(
    name: String,
    deviceId: Long,
    distributionId: String,
    record: ByteArray,
  ) {
    // Binding indexes are zero-based and must follow the column order in the SQL; the count of 4
    // passed to execute has to equal the number of placeholders.
    driver.execute(-620_396_048, """INSERT OR REPLACE INTO signalSenderKey(name, deviceId, distributionId, record) VALUES (?, ?, ?, ?)""", 4) {
      bindString(0, name)
      bindLong(1, deviceId)
      bindString(2, distributionId)
      bindBytes(3, record)
    }
    notifyQueries(-620_396_048) { emit ->
      emit("signalSenderKey")
    }
  }

  /**
   * A Query subclass is used for reads that take arguments. It keeps the argument as a field so
   * that each re-execution after a change notice binds the same id again. As an inner class it
   * reaches the outer driver directly.
   */
  private inner class PreKeyGetQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Subscribes the listener to changes on signalPreKey, the table name that preKeyPut and
     * preKeyDelete emit, so those writes refresh this query.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("signalPreKey", listener = listener)
    }

    /**
     * Must name the same table as addListener, or the listener stays registered with the driver.
     */
    override fun removeListener(listener: Listener) {
      driver.removeListener("signalPreKey", listener = listener)
    }

    /**
     * Binds the stored id fresh on every run; the trailing 1 tells the driver how many parameters
     * the statement has.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(27_778_479, """SELECT record FROM signalPreKey WHERE id = ?""", mapper, 1) {
      bindLong(0, id)
    }

    /**
     * Gives a readable label for the query in logs and debugging output instead of the default
     * object text.
     */
    override fun toString(): String = "Signal.sq:preKeyGet"
  }

  private inner class PreKeyContainsQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("signalPreKey", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("signalPreKey", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(-1_507_379_354, """SELECT COUNT(*) FROM signalPreKey WHERE id = ?""", mapper, 1) {
      bindLong(0, id)
    }

    override fun toString(): String = "Signal.sq:preKeyContains"
  }

  private inner class SignedGetQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("signalSignedPreKey", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("signalSignedPreKey", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(-1_123_606_705, """SELECT record FROM signalSignedPreKey WHERE id = ?""", mapper, 1) {
      bindLong(0, id)
    }

    override fun toString(): String = "Signal.sq:signedGet"
  }

  private inner class SignedContainsQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("signalSignedPreKey", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("signalSignedPreKey", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(707_787_206, """SELECT COUNT(*) FROM signalSignedPreKey WHERE id = ?""", mapper, 1) {
      bindLong(0, id)
    }

    override fun toString(): String = "Signal.sq:signedContains"
  }

  private inner class KyberGetQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("signalKyberPreKey", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("signalKyberPreKey", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(-1_730_881_568, """SELECT record FROM signalKyberPreKey WHERE id = ?""", mapper, 1) {
      bindLong(0, id)
    }

    override fun toString(): String = "Signal.sq:kyberGet"
  }

  private inner class KyberContainsQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("signalKyberPreKey", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("signalKyberPreKey", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(-1_717_308_459, """SELECT COUNT(*) FROM signalKyberPreKey WHERE id = ?""", mapper, 1) {
      bindLong(0, id)
    }

    override fun toString(): String = "Signal.sq:kyberContains"
  }

  /**
   * baseKey is held by reference. If the caller changes the array after building the query, the
   * next execution binds the changed bytes.
   */
  private inner class KyberBaseSeenQuery<out T : Any>(
    public val kyberId: Long,
    public val signedId: Long,
    public val baseKey: ByteArray,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("signalKyberBaseKey", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("signalKyberBaseKey", listener = listener)
    }

    /**
     * All three parameters must match for a row to count; a different signedId with the same
     * kyberId and baseKey gives 0.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(1_423_570_594, """SELECT COUNT(*) FROM signalKyberBaseKey WHERE kyberId = ? AND signedId = ? AND baseKey = ?""", mapper, 3) {
      bindLong(0, kyberId)
      bindLong(1, signedId)
      bindBytes(2, baseKey)
    }

    override fun toString(): String = "Signal.sq:kyberBaseSeen"
  }

  private inner class SessionGetQuery<out T : Any>(
    public val name: String,
    public val deviceId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("signalSession", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("signalSession", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(-2_124_939_573, """SELECT record FROM signalSession WHERE name = ? AND deviceId = ?""", mapper, 2) {
      bindString(0, name)
      bindLong(1, deviceId)
    }

    override fun toString(): String = "Signal.sq:sessionGet"
  }

  private inner class SessionContainsQuery<out T : Any>(
    public val name: String,
    public val deviceId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("signalSession", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("signalSession", listener = listener)
    }

    /**
     * Counting instead of selecting the record lets callers test for a session without loading its
     * blob.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(-198_481_974, """SELECT COUNT(*) FROM signalSession WHERE name = ? AND deviceId = ?""", mapper, 2) {
      bindString(0, name)
      bindLong(1, deviceId)
    }

    override fun toString(): String = "Signal.sq:sessionContains"
  }

  private inner class SessionSubDevicesQuery<out T : Any>(
    public val name: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("signalSession", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("signalSession", listener = listener)
    }

    /**
     * The exclusion of device 1 is fixed in the SQL and not passed as a parameter, so only the
     * name is bound.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(-1_829_686_936, """SELECT deviceId FROM signalSession WHERE name = ? AND deviceId != 1""", mapper, 1) {
      bindString(0, name)
    }

    override fun toString(): String = "Signal.sq:sessionSubDevices"
  }

  private inner class IdentityGetQuery<out T : Any>(
    public val name: String,
    public val deviceId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("signalIdentity", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("signalIdentity", listener = listener)
    }

    /**
     * Yields no rows when no identity key has been stored for that name and device, so callers
     * must handle an empty result.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(-44_185_299, """SELECT identityKey FROM signalIdentity WHERE name = ? AND deviceId = ?""", mapper, 2) {
      bindString(0, name)
      bindLong(1, deviceId)
    }

    override fun toString(): String = "Signal.sq:identityGet"
  }

  private inner class SenderKeyGetQuery<out T : Any>(
    public val name: String,
    public val deviceId: Long,
    public val distributionId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("signalSenderKey", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("signalSenderKey", listener = listener)
    }

    /**
     * Parameter order here is name, deviceId, distributionId, matching the three placeholders;
     * swapping the two string bindings would compile but match the wrong rows.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(-620_405_193, """SELECT record FROM signalSenderKey WHERE name = ? AND deviceId = ? AND distributionId = ?""", mapper, 3) {
      bindString(0, name)
      bindLong(1, deviceId)
      bindString(2, distributionId)
    }

    override fun toString(): String = "Signal.sq:senderKeyGet"
  }
}
