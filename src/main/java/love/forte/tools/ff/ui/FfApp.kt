/*
 * The root composable: loads the user data directory and opens its database, applies the saved
 * theme, shows messages, checks for updates once, and navigates between Home and the panel.
 */
package love.forte.tools.ff.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionLayout
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import java.nio.file.Path
import love.forte.tools.ff.db.FfDatabaseInitState
import love.forte.tools.ff.db.FfDatabaseManager
import love.forte.tools.ff.fs.FfMigrationService
import love.forte.tools.ff.fs.FfUpdateService
import love.forte.tools.ff.storage.FfAppSettings
import love.forte.tools.ff.storage.FfAppTheme
import love.forte.tools.ff.storage.FfBootstrapStore
import love.forte.tools.ff.storage.FfRegistryStoreAdapter
import love.forte.tools.ff.ui.components.FfPrimaryButton
import love.forte.tools.ff.ui.components.FfTextButton
import love.forte.tools.ff.ui.screens.FfAboutScreen
import love.forte.tools.ff.ui.screens.FfConfigScreen
import love.forte.tools.ff.ui.screens.FfHomeScreen
import love.forte.tools.ff.ui.screens.FfLogsScreen
import love.forte.tools.ff.ui.screens.FfSnackbar
import love.forte.tools.ff.ui.screens.FfWorkspaceScreen
import love.forte.tools.ff.ui.workspace.FfWorkspaceState
import love.forte.tools.ff.version.FfAppUpdateManager
import love.forte.tools.file_flattener.composeapp.generated.resources.LXGWNeoXiHeiScreen
import love.forte.tools.file_flattener.composeapp.generated.resources.Res
import love.forte.tools.file_flattener.composeapp.generated.resources.ic_arrow_back
import org.jetbrains.compose.resources.Font
import org.jetbrains.compose.resources.painterResource
import org.koin.compose.koinInject

/**
 * Holds all app-wide state; the store and manager are remembered, so they live as long as this
 * composable stays in the tree.
 */
@OptIn(ExperimentalSharedTransitionApi::class)
@Composable
fun FfApp(onExit: () -> Unit) {
    val scope = rememberCoroutineScope()
    val bootstrapStore = remember { FfBootstrapStore() }
    val databaseManager = remember { FfDatabaseManager() }
    val userDataDir = remember { mutableStateOf<Path?>(null) }
    val dbInitState = remember { mutableStateOf<FfDatabaseInitState?>(null) }
    val settings = remember { mutableStateOf<FfAppSettings?>(null) }
    val snackbarHostState = remember { SnackbarHostState() }
    val updateManager = koinInject<FfAppUpdateManager>()
    var nav by remember { mutableStateOf(FfNavState()) }

    // Runs once: with no saved directory the state stops at NotInitialized; otherwise it goes
    // Initializing, then the open result, and settings load only on Ready.
    LaunchedEffect(Unit) {
        userDataDir.value = ffAppBootstrapLoad(bootstrapStore).userDataDir
        if (userDataDir.value == null) {
            dbInitState.value = FfDatabaseInitState.NotInitialized
            return@LaunchedEffect
        }
        dbInitState.value = FfDatabaseInitState.Initializing
        val result = ffAppInitDatabase(databaseManager, userDataDir)
        dbInitState.value = result
        if (result is FfDatabaseInitState.Ready) settings.value = databaseManager.settingsRepository.load()
    }
    // Its own effect, so the update check does not wait for the database to open.
    LaunchedEffect(Unit) { updateManager.checkForUpdates() }

    // Remembered without keys, the handlers are built once; they still see current values because
    // they read and write through the MutableState objects.
    val onUpdateSettings = remember { ffAppUpdateSettingsHandler(scope, settings, databaseManager) }
    val onUpdateUserDataDir = remember {
        ffAppUpdateUserDataDirHandler(scope, userDataDir, bootstrapStore, databaseManager, dbInitState, settings)
    }
    // Built-in defaults apply until the database settings load, or for good if it never becomes
    // ready.
    val currentSettings = settings.value ?: FfAppSettings()
    // One workspace per ready database; it outlives its tab, so drafts and runs go on elsewhere.
    val migrationService = koinInject<FfMigrationService>()
    val updateService = koinInject<FfUpdateService>()
    // The workspace reads the limit through a lambda over this updated state, so a new limit takes
    // effect without rebuilding the workspace.
    val limit by rememberUpdatedState(currentSettings.concurrencyLimit)
    // Read only on Ready, because database throws while no database is open.
    val database = if (dbInitState.value is FfDatabaseInitState.Ready) databaseManager.database else null
    // Keyed on the database instance: switching the data directory builds a fresh workspace over
    // the new registry, and no database leaves it null.
    val workspaceState = remember(database) {
        database?.let {
            FfWorkspaceState(
                scope, FfRegistryStoreAdapter.fromManager(databaseManager), migrationService, updateService,
                snackbarHostState, concurrencyLimit = { limit },
            )
        }
    }
    // Always shows the panel, with the chosen tab selected.
    val openPanel = { tab: FfPanelTab -> nav = FfNavState(route = FfRootRoute.Panel, panelTab = tab) }

    MaterialTheme(
        colorScheme = ffColorScheme(currentSettings.theme),
        typography = Typography().withFontFamily(FontFamily(Font(Res.font.LXGWNeoXiHeiScreen))),
    ) {
        Scaffold(
            snackbarHost = { SnackbarHost(snackbarHostState, snackbar = FfSnackbar.snackbarContent) },
        ) { padding ->
            SharedTransitionLayout(Modifier.fillMaxSize().padding(padding)) {
                // Animates only between Home and Panel; tab changes swap content inside FfPanel
                // without this transition, and going back keeps the last tab for the next visit.
                AnimatedContent(targetState = nav.route) { route ->
                    when (route) {
                        FfRootRoute.Home -> FfHomeScreen(
                            sharedTransitionScope = this@SharedTransitionLayout,
                            animatedVisibilityScope = this,
                            onOpenWorkspace = { openPanel(FfPanelTab.Workspace) },
                            onOpenConfig = { openPanel(FfPanelTab.Config) },
                            onOpenAbout = { openPanel(FfPanelTab.About) },
                            onExit = onExit,
                        )

                        FfRootRoute.Panel -> FfPanel(
                            sharedTransitionScope = this@SharedTransitionLayout,
                            animatedVisibilityScope = this,
                            tab = nav.panelTab,
                            onSelectTab = openPanel,
                            onBack = { nav = nav.copy(route = FfRootRoute.Home) },
                        ) { tab ->
                            when (tab) {
                                // Gets null while the database is not ready.
                                FfPanelTab.Workspace -> FfWorkspaceScreen(
                                    state = workspaceState,
                                    onOpenConfig = { openPanel(FfPanelTab.Config) },
                                )

                                // Changes here go through the handlers above, which update state
                                // at once and save in the background.
                                FfPanelTab.Config -> FfConfigScreen(
                                    userDataDir = userDataDir.value,
                                    dbInitState = dbInitState.value,
                                    settings = currentSettings,
                                    onUpdateSettings = onUpdateSettings,
                                    onUpdateUserDataDir = onUpdateUserDataDir,
                                )

                                FfPanelTab.About -> FfAboutScreen()
                                FfPanelTab.Logs -> FfLogsScreen()
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * A back button and one button per tab above the selected tab's content; the current tab shows as
 * a primary button whose click does nothing.
 */
@OptIn(ExperimentalSharedTransitionApi::class)
@Composable
private fun FfPanel(
    sharedTransitionScope: SharedTransitionScope,
    animatedVisibilityScope: AnimatedVisibilityScope,
    tab: FfPanelTab,
    onSelectTab: (FfPanelTab) -> Unit,
    onBack: () -> Unit,
    content: @Composable (FfPanelTab) -> Unit,
) {
    Column(Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TextButton(onClick = onBack) {
                Icon(painterResource(Res.drawable.ic_arrow_back), contentDescription = "返回")
                Spacer(Modifier.width(8.dp))
                Text("返回")
            }
            // Tabs with a shared key animate from Home's matching buttons; Logs has no key, so it
            // gets no shared transition.
            FfPanelTab.entries.forEach { entry ->
                val key = when (entry) {
                    FfPanelTab.Workspace -> FfSharedKeys.NavWorkspace
                    FfPanelTab.Config -> FfSharedKeys.NavConfig
                    FfPanelTab.About -> FfSharedKeys.NavAbout
                    FfPanelTab.Logs -> null
                }
                val modifier = key?.let {
                    sharedTransitionScope.ffSharedNavModifier(key = it, animatedVisibilityScope = animatedVisibilityScope)
                } ?: Modifier
                val label = when (entry) {
                    FfPanelTab.Workspace -> "工作区"
                    FfPanelTab.Config -> "配置"
                    FfPanelTab.About -> "关于"
                    FfPanelTab.Logs -> "日志"
                }
                if (entry == tab) FfPrimaryButton(text = label, onClick = {}, modifier = modifier)
                else FfTextButton(text = label, onClick = { onSelectTab(entry) }, modifier = modifier)
            }
        }
        HorizontalDivider()
        // weight(1f) gives the content all the height left below the bar and divider.
        Box(Modifier.weight(1f).fillMaxWidth()) { content(tab) }
    }
}

/**
 * CherryRed is light and ClassicBlack is dark; roles not set here keep the Material defaults of
 * that scheme.
 */
private fun ffColorScheme(theme: FfAppTheme) = when (theme) {
    FfAppTheme.CherryRed -> lightColorScheme(
        primary = Color(0xFFB3123B),
        onPrimary = Color.White,
        primaryContainer = Color(0xFFFFD9DE),
        onPrimaryContainer = Color(0xFF40000F),
        secondary = Color(0xFF775656),
        background = Color(0xFFFFF8F7),
        surface = Color(0xFFFFF8F7),
    )

    FfAppTheme.ClassicBlack -> darkColorScheme(
        primary = Color(0xFFE0E0E0),
        onPrimary = Color(0xFF1A1A1A),
        primaryContainer = Color(0xFF3A3A3A),
        onPrimaryContainer = Color.White,
        background = Color(0xFF121212),
        surface = Color(0xFF121212),
    )
}

/**
 * Each of the fifteen text styles keeps its size and weight and only takes the given font family.
 */
private fun Typography.withFontFamily(family: FontFamily) = Typography(
    displayLarge = displayLarge.copy(fontFamily = family),
    displayMedium = displayMedium.copy(fontFamily = family),
    displaySmall = displaySmall.copy(fontFamily = family),
    headlineLarge = headlineLarge.copy(fontFamily = family),
    headlineMedium = headlineMedium.copy(fontFamily = family),
    headlineSmall = headlineSmall.copy(fontFamily = family),
    titleLarge = titleLarge.copy(fontFamily = family),
    titleMedium = titleMedium.copy(fontFamily = family),
    titleSmall = titleSmall.copy(fontFamily = family),
    bodyLarge = bodyLarge.copy(fontFamily = family),
    bodyMedium = bodyMedium.copy(fontFamily = family),
    bodySmall = bodySmall.copy(fontFamily = family),
    labelLarge = labelLarge.copy(fontFamily = family),
    labelMedium = labelMedium.copy(fontFamily = family),
    labelSmall = labelSmall.copy(fontFamily = family),
)
