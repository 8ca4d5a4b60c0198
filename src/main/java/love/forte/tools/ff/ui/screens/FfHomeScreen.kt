/*
 * Draws the home menu: a centered column with a title, a one-line description, three navigation
 * buttons and an exit button. Each button only calls the lambda it was given, so the caller does
 * the actual navigating. The update manager's state flow decides whether a badge shows beside the
 * title. The workspace, config and about buttons get keyed shared-element modifiers from the two
 * scopes passed in, so the caller's shared transition can animate them.
 */
package love.forte.tools.ff.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.koin.compose.koinInject
import love.forte.tools.ff.ui.FfSharedKeys
import love.forte.tools.ff.ui.ffSharedNavModifier
import love.forte.tools.ff.ui.components.FfNewBadge
import love.forte.tools.ff.ui.components.FfOutlinedButton
import love.forte.tools.ff.ui.components.FfPrimaryButton
import love.forte.tools.ff.ui.components.FfTextButton
import love.forte.tools.ff.version.FfAppUpdateManager

@Composable
fun FfHomeScreen(
    sharedTransitionScope: SharedTransitionScope,
    animatedVisibilityScope: AnimatedVisibilityScope,
    onOpenWorkspace: () -> Unit,
    onOpenConfig: () -> Unit,
    onOpenAbout: () -> Unit,
    onExit: () -> Unit,
) {
    // koinInject resolves the manager from the Koin container and remembers it across
    // recompositions.
    val updateManager = koinInject<FfAppUpdateManager>()
    // Collection runs only while the lifecycle is at least STARTED. Every new state value
    // recomposes this screen.
    val updateState by updateManager.state.collectAsStateWithLifecycle()
    // This is read again on every recomposition, so the badge follows the latest state with no
    // local copy.
    val showNewBadge = updateState.updateAvailable

    Box(modifier = Modifier.fillMaxSize()) {
        // widthIn comes before padding, so the 24dp side padding counts inside the 360dp cap. On a
        // wide window the column is 360dp and its content is 312dp. animateContentSize smooths the
        // size change when the badge appears or disappears.
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .widthIn(max = 360.dp)
                .padding(horizontal = 24.dp)
                .animateContentSize(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "File Flattener",
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.headlineMedium,
                )
                // The spacer is added only together with the badge, so a title without a badge
                // stays exactly centered.
                if (showNewBadge) {
                    Spacer(Modifier.width(8.dp))
                    FfNewBadge()
                }
            }
            Text(
                text = "将目录中的文件按类型筛选并硬链接平铺到目标目录",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
            // The shared modifier comes first and fillMaxWidth is applied after it. The key pairs
            // this button with an element that uses the same key in the other screen's transition.
            FfPrimaryButton(
                text = "工作区",
                onClick = onOpenWorkspace,
                modifier = sharedTransitionScope.ffSharedNavModifier(
                    key = FfSharedKeys.NavWorkspace,
                    animatedVisibilityScope = animatedVisibilityScope,
                ).fillMaxWidth(),
            )
            FfOutlinedButton(
                text = "配置",
                onClick = onOpenConfig,
                modifier = sharedTransitionScope.ffSharedNavModifier(
                    key = FfSharedKeys.NavConfig,
                    animatedVisibilityScope = animatedVisibilityScope,
                ).fillMaxWidth(),
            )
            FfOutlinedButton(
                text = "关于",
                onClick = onOpenAbout,
                modifier = sharedTransitionScope.ffSharedNavModifier(
                    key = FfSharedKeys.NavAbout,
                    animatedVisibilityScope = animatedVisibilityScope,
                ).fillMaxWidth(),
            )
            // A thin divider separates the navigation buttons from exit.
            HorizontalDivider(
                modifier = Modifier.padding(vertical = 4.dp),
                thickness = 0.6.dp,
            )
            // Exit has no shared key, so it takes no part in the transition.
            FfTextButton(
                text = "退出",
                onClick = onExit,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
