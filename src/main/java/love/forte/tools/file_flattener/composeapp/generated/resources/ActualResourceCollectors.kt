/*
 * Builds name-keyed lookup maps of every resource on Res, one map per resource kind, each computed
 * once on first access through a lazy delegate. The drawable and font maps are filled by the
 * collector functions defined alongside the per-kind declarations. The string, string-array and
 * plural maps are returned empty because nothing adds entries to them.
 */
package love.forte.tools.file_flattener.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

// Lazily collected maps of every generated resource, keyed by resource name.
internal val Res.allDrawableResources: Map<String, DrawableResource> by lazy {
    val map = mutableMapOf<String, DrawableResource>()
  // Filling runs inside the lazy block, so every drawable property this call reads is initialized
  // at that point too.
  _collectCommonMainDrawable0Resources(map)
    map
}

internal val Res.allStringResources: Map<String, StringResource> by lazy {
    val map = mutableMapOf<String, StringResource>()
    map
}

internal val Res.allStringArrayResources: Map<String, StringArrayResource> by lazy {
    val map = mutableMapOf<String, StringArrayResource>()
    map
}

internal val Res.allPluralStringResources: Map<String, PluralStringResource> by lazy {
    val map = mutableMapOf<String, PluralStringResource>()
    map
}

internal val Res.allFontResources: Map<String, FontResource> by lazy {
    val map = mutableMapOf<String, FontResource>()
  _collectCommonMainFont0Resources(map)
    map
}
