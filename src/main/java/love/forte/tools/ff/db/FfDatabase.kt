/*
 * Defines the database entry point: a Transacter that exposes FfDatabaseQueries, with a companion
 * that builds an instance from a SqlDriver and exposes the schema.
 */
package love.forte.tools.ff.db

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import kotlin.Unit
import love.forte.tools.ff.db.composeApp.newInstance
import love.forte.tools.ff.db.composeApp.schema

public interface FfDatabase : Transacter {
  public val ffDatabaseQueries: FfDatabaseQueries

  public companion object {
    /**
     * Allows FfDatabase(driver) call syntax, delegating construction to the newInstance extension
     * on the class.
     */
    public operator fun invoke(driver: SqlDriver): FfDatabase = FfDatabase::class.newInstance(driver)

    /**
     * A getter, so the schema is looked up on each access rather than stored.
     */
    public val Schema: SqlSchema<QueryResult.Value<Unit>>
      get() = FfDatabase::class.schema
  }
}
