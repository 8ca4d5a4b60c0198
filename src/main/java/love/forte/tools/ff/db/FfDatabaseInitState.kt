/*
 * Models the database setup lifecycle, with Failed carrying the thrown error.
 */
package love.forte.tools.ff.db

public sealed interface FfDatabaseInitState {
    public data object NotInitialized : FfDatabaseInitState
    public data object Initializing : FfDatabaseInitState
    public data object Ready : FfDatabaseInitState
    public data class Failed(val error: Throwable) : FfDatabaseInitState
}
