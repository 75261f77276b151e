@file:JvmName("MessengerDbImplKt")

package com.selvevik.android.db.app

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

import com.selvevik.android.db.MessengerDb

import kotlin.reflect.KClass

/**
 * Exposes the schema so callers can create or migrate the database before opening it.
 */
public val KClass<MessengerDb>.schema: SqlSchema<QueryResult.Value<Unit>>
  get() = MessengerDbImpl.Schema

internal fun KClass<MessengerDb>.newInstance(driver: SqlDriver): MessengerDb = MessengerDbImpl(driver)
