/*
 * Defines the SQLite schema behind MessengerDb and exposes its two query groups, built with
 * SQLDelight. A fresh database gets every table at version 4 in one pass through create. An older
 * database goes through migrate instead, which replays the version steps in migrateInternal and
 * stops at each caller callback so it runs on the schema of that version. Both query groups and
 * the transaction support use the one driver passed in. The two extension functions at the end
 * give callers the schema and new instances through the MessengerDb class reference.
 */
package com.selvevik.android.db.app

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

import com.selvevik.android.db.MessagesQueries
import com.selvevik.android.db.MessengerDb
import com.selvevik.android.db.SignalQueries

import kotlin.reflect.KClass

/**
 * Transactions from TransacterImpl and both query groups run on the same driver, so work done
 * through either group can share one transaction.
 */
internal class MessengerDbImpl(
  driver: SqlDriver,
) : TransacterImpl(driver), MessengerDb {
  public override val messagesQueries: MessagesQueries = MessagesQueries(driver)

  public override val signalQueries: SignalQueries = SignalQueries(driver)

  public object Schema : SqlSchema<QueryResult.Value<Unit>> {
    // Must equal the schema that create builds and the last step migrateInternal handles; raising
    // it without a matching step leaves old databases behind.
    override val version: Long
      get() = 4

    // Builds the version 4 layout directly; any column added here also needs an ALTER step in
    // migrateInternal, or upgraded databases will differ from fresh ones.
    override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
      driver.execute(null, """
          |CREATE TABLE message (
          |  clientMessageId TEXT NOT NULL PRIMARY KEY,
          |  serverId TEXT,
          |  chatId TEXT NOT NULL,
          |  senderId TEXT NOT NULL,
          |  text TEXT NOT NULL,
          |  createdAt INTEGER NOT NULL,
          |  stateRaw INTEGER NOT NULL,
          |  -- Serialized MediaContent for photo messages (NULL for text). Holds the S3 key, content key
          |  -- and preview thumbnail — all local-device-only, never sent in the clear.
          |  mediaBlob BLOB,
          |  -- Serialized Quote (reply: quoted message id, author, snippet). Local render only; the quote
          |  -- also rides inside the E2EE ciphertext, never as a server-visible column. NULL for non-replies.
          |  quoteBlob BLOB
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE signalSelf (
          |  id INTEGER NOT NULL PRIMARY KEY,        -- always 1 (single local identity)
          |  identityKeyPair BLOB NOT NULL,
          |  registrationId INTEGER NOT NULL
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE signalPreKey (
          |  id INTEGER NOT NULL PRIMARY KEY,
          |  record BLOB NOT NULL
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE signalSignedPreKey (
          |  id INTEGER NOT NULL PRIMARY KEY,
          |  record BLOB NOT NULL
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE signalKyberPreKey (
          |  id INTEGER NOT NULL PRIMARY KEY,
          |  record BLOB NOT NULL,
          |  used INTEGER NOT NULL DEFAULT 0
          |)
          """.trimMargin(), 0)
      // The primary key spans all three columns, so the same base key can be stored once per
      // kyberId and signedId pair.
      driver.execute(null, """
          |CREATE TABLE signalKyberBaseKey (
          |  kyberId INTEGER NOT NULL,
          |  signedId INTEGER NOT NULL,
          |  baseKey BLOB NOT NULL,
          |  PRIMARY KEY (kyberId, signedId, baseKey)
          |)
          """.trimMargin(), 0)
      // Each peer name and device id pair holds at most one session record.
      driver.execute(null, """
          |CREATE TABLE signalSession (
          |  name TEXT NOT NULL,
          |  deviceId INTEGER NOT NULL,
          |  record BLOB NOT NULL,
          |  PRIMARY KEY (name, deviceId)
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE signalIdentity (
          |  name TEXT NOT NULL,
          |  deviceId INTEGER NOT NULL,
          |  identityKey BLOB NOT NULL,
          |  PRIMARY KEY (name, deviceId)
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE signalSenderKey (
          |  name TEXT NOT NULL,
          |  deviceId INTEGER NOT NULL,
          |  distributionId TEXT NOT NULL,
          |  record BLOB NOT NULL,
          |  PRIMARY KEY (name, deviceId, distributionId)
          |)
          """.trimMargin(), 0)
      // Lets queries that filter on chatId and order by createdAt read the index instead of
      // sorting the table.
      driver.execute(null, """CREATE INDEX message_chat ON message(chatId, createdAt)""", 0)
      return QueryResult.Unit
    }

    // Does nothing when oldVersion is not below newVersion, since no callback passes the filter
    // and the final step is skipped.
    override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion,
    ): QueryResult.Value<Unit> {
      // Migrate step by step, running each callback right after its version is reached
      var lastVersion = oldVersion
      // A callback fires once its afterVersion is reached, so only versions from oldVersion up to
      // newVersion minus one count. With oldVersion 1, newVersion 4 and a callback at 2, steps 1
      // to 3 run, then the callback, then step 3 to 4.
      callbacks.filter { it.afterVersion in oldVersion..(newVersion - 1) }
          .sortedBy { it.afterVersion }
          .forEach { callback ->
        migrateInternal(driver, lastVersion, callback.afterVersion + 1)
        // A second callback with the same afterVersion gets an empty step first, because
        // lastVersion already equals its target.
        callback.block(driver)
        lastVersion = callback.afterVersion + 1
      }
      // Finishes any steps left after the last callback, or every step when no callback applies.
      if (lastVersion < newVersion) migrateInternal(driver, lastVersion, newVersion)
      return QueryResult.Unit
    }

    // Each block runs when the range from oldVersion to newVersion crosses its threshold, so one
    // call can apply several steps in order.
    private fun migrateInternal(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
    ): QueryResult.Value<Unit> {
      // Databases that start at version 1 get every signal table here; the message table is
      // expected to exist already.
      if (oldVersion <= 1 && newVersion > 1) {
        driver.execute(null, """
            |CREATE TABLE signalSelf (
            |  id INTEGER NOT NULL PRIMARY KEY,
            |  identityKeyPair BLOB NOT NULL,
            |  registrationId INTEGER NOT NULL
            |)
            """.trimMargin(), 0)
        driver.execute(null, """
            |CREATE TABLE signalPreKey (
            |  id INTEGER NOT NULL PRIMARY KEY,
            |  record BLOB NOT NULL
            |)
            """.trimMargin(), 0)
        driver.execute(null, """
            |CREATE TABLE signalSignedPreKey (
            |  id INTEGER NOT NULL PRIMARY KEY,
            |  record BLOB NOT NULL
            |)
            """.trimMargin(), 0)
        driver.execute(null, """
            |CREATE TABLE signalKyberPreKey (
            |  id INTEGER NOT NULL PRIMARY KEY,
            |  record BLOB NOT NULL,
            |  used INTEGER NOT NULL DEFAULT 0
            |)
            """.trimMargin(), 0)
        driver.execute(null, """
            |CREATE TABLE signalKyberBaseKey (
            |  kyberId INTEGER NOT NULL,
            |  signedId INTEGER NOT NULL,
            |  baseKey BLOB NOT NULL,
            |  PRIMARY KEY (kyberId, signedId, baseKey)
            |)
            """.trimMargin(), 0)
        driver.execute(null, """
            |CREATE TABLE signalSession (
            |  name TEXT NOT NULL,
            |  deviceId INTEGER NOT NULL,
            |  record BLOB NOT NULL,
            |  PRIMARY KEY (name, deviceId)
            |)
            """.trimMargin(), 0)
        driver.execute(null, """
            |CREATE TABLE signalIdentity (
            |  name TEXT NOT NULL,
            |  deviceId INTEGER NOT NULL,
            |  identityKey BLOB NOT NULL,
            |  PRIMARY KEY (name, deviceId)
            |)
            """.trimMargin(), 0)
        driver.execute(null, """
            |CREATE TABLE signalSenderKey (
            |  name TEXT NOT NULL,
            |  deviceId INTEGER NOT NULL,
            |  distributionId TEXT NOT NULL,
            |  record BLOB NOT NULL,
            |  PRIMARY KEY (name, deviceId, distributionId)
            |)
            """.trimMargin(), 0)
      }
      if (oldVersion <= 2 && newVersion > 2) {
        // Existing rows get NULL in mediaBlob, which matches text messages in a fresh database.
        driver.execute(null, "ALTER TABLE message ADD COLUMN mediaBlob BLOB", 0)
      }
      if (oldVersion <= 3 && newVersion > 3) {
        // Existing messages get NULL in quoteBlob, which marks them as non-replies.
        driver.execute(null, "ALTER TABLE message ADD COLUMN quoteBlob BLOB", 0)
      }
      return QueryResult.Unit
    }
  }
}

/**
 * Lets callers write MessengerDb::class.schema to create or migrate a database without naming the
 * implementation.
 */
public val KClass<MessengerDb>.schema: SqlSchema<QueryResult.Value<Unit>>
  get() = MessengerDbImpl.Schema

/**
 * Each call wraps the given driver in a new implementation; the caller keeps ownership of the
 * driver.
 */
internal fun KClass<MessengerDb>.newInstance(driver: SqlDriver): MessengerDb = MessengerDbImpl(driver)
