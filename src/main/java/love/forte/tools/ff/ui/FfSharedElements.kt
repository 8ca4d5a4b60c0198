/*
 * Builds a shared-element modifier so that content tagged with the same key on two screens
 * animates between them during a shared transition, driven by the given visibility scope.
 */
package love.forte.tools.ff.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@OptIn(ExperimentalSharedTransitionApi::class)
@Composable
fun SharedTransitionScope.ffSharedNavModifier(
    key: String,
    animatedVisibilityScope: AnimatedVisibilityScope
): Modifier =
    Modifier.sharedElement(
        sharedContentState = rememberSharedContentState(key = key),
        animatedVisibilityScope = animatedVisibilityScope
    )
