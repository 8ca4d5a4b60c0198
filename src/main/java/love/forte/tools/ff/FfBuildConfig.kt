/*
 * Holds the app's version, name and two URL strings as compile-time constants, which are inlined
 * wherever they are read.
 */
package love.forte.tools.ff

/**
 * Centralized build-time configuration constants.
 */
public object FfBuildConfig {
    public const val VERSION: String = "1.0.4"
    public const val APP_NAME: String = "FileFlattener"
    public const val GITHUB_URL: String = "https://github.com/example-dev/file-flattener"
    public const val DOWNLOAD_URL: String = "https://downloads.example/file-flattener/download"
}
