/*
 * Lists the tabs that can be shown inside the panel route.
 */
package love.forte.tools.ff.ui

enum class FfPanelTab {
    Workspace,
    Config,
    About,
    Logs,
}
