/*
 * Fixed string keys naming the navigation elements that take part in shared transitions.
 */
package love.forte.tools.ff.ui

object FfSharedKeys {
    const val NavWorkspace = "nav-workspace"
    const val NavConfig = "nav-config"
    const val NavAbout = "nav-about"
}
