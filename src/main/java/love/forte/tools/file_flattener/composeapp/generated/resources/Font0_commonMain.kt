/*
 * Declares the two fonts as lazily created FontResource extensions on Res.font, each backed by a
 * single unqualified .ttf file under the shared prefix. Both are then added to a name-keyed map
 * for the font lookup.
 */
package love.forte.tools.file_flattener.composeapp.generated.resources

import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

private const val MD: String = "composeResources/love.forte.tools.file_flattener.composeapp.generated.resources/"

@ResourceContentHash(1993478992)
internal val Res.font.BTT: FontResource by lazy {
      FontResource("font:BTT",
        setOf(
          ResourceItem(setOf(), "${MD}font/BTT.ttf", -1, -1),
        )
      )
    }

@ResourceContentHash(-519063086)
internal val Res.font.LXGWNeoXiHeiScreen: FontResource by lazy {
      FontResource("font:LXGWNeoXiHeiScreen",
        setOf(
          ResourceItem(setOf(), "${MD}font/LXGWNeoXiHeiScreen.ttf", -1, -1),
        )
      )
    }

/**
 * Keys drop the font: prefix, so BTT maps to the resource whose id is font:BTT.
 */
@InternalResourceApi internal fun _collectCommonMainFont0Resources(map: MutableMap<String, FontResource>) {
  map.put("BTT", Res.font.BTT)
  map.put("LXGWNeoXiHeiScreen", Res.font.LXGWNeoXiHeiScreen)
}
