/*
 * Lists the top-level screens: the home screen and the panel.
 */
package love.forte.tools.ff.ui

enum class FfRootRoute {
    Home,
    Panel,
}
