/*
 * Groups values read across the app: the marker file name and schema version, a no-extension
 * placeholder, the naming version, concurrency limits and the progress interval.
 */
package love.forte.tools.ff

/**
 * Centralized constants shared across domain, infrastructure, and UI layers.
 */
public object FfConstants {
    public const val MARKER_FILE_NAME: String = ".ff"

    public const val EXTENSION_NONE: String = "<none>"

    public const val MARKER_SCHEMA_VERSION: Int = 2

    @JvmField
    public val NAMING_VERSION: FfNamingVersion = FfNamingVersion.V3

    public const val DEFAULT_CONCURRENCY: Int = 8

    public const val MAX_LINK_CONCURRENCY: Int = 64

    public const val PROGRESS_EMIT_INTERVAL_MS: Long = 200L
}
