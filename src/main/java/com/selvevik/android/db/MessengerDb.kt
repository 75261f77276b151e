/*
 * Defines the database entry point, which exposes the message and signal query groups over one
 * driver. Schema and construction are passed on to `schema` and `newInstance` from the app
 * package.
 */
package com.selvevik.android.db

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.selvevik.android.db.app.newInstance
import com.selvevik.android.db.app.schema

public interface MessengerDb : Transacter {
  public val messagesQueries: MessagesQueries

  public val signalQueries: SignalQueries

  public companion object {
    public val Schema: SqlSchema<QueryResult.Value<Unit>>
      get() = MessengerDb::class.schema

    /**
     * Lets callers write MessengerDb(driver) to get an instance built on that driver.
     */
    public operator fun invoke(driver: SqlDriver): MessengerDb =
        MessengerDb::class.newInstance(driver)
  }
}
