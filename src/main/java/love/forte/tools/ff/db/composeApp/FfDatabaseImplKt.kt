/*
 * Extensions on KClass<FfDatabase> that return the schema object and build a database instance
 * from a driver.
 */
@file:JvmName("FfDatabaseImplKt")

package love.forte.tools.ff.db.composeApp

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import love.forte.tools.ff.db.FfDatabase
import kotlin.reflect.KClass

internal val KClass<FfDatabase>.schema: SqlSchema<QueryResult.Value<Unit>>
    get() = FfDatabaseImpl.Schema

internal fun KClass<FfDatabase>.newInstance(driver: SqlDriver): FfDatabase = FfDatabaseImpl(driver)
