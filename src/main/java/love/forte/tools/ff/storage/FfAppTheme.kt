/*
 * Lists the selectable themes; FfAppSettings uses CherryRed by default.
 */
package love.forte.tools.ff.storage

enum class FfAppTheme {
    CherryRed,
    ClassicBlack,
}
