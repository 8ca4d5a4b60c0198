/*
 * Holds the current root route and panel tab, starting at Home and Workspace.
 */
package love.forte.tools.ff.ui

data class FfNavState(
    val route: FfRootRoute = FfRootRoute.Home,
    val panelTab: FfPanelTab = FfPanelTab.Workspace,
)
