/*
 * Declares each drawable as a lazily created DrawableResource extension on Res.drawable, and adds
 * all of them to a caller-supplied map for the drawable lookup. Each resource holds exactly one
 * ResourceItem with an empty qualifier set, so a single file serves every configuration. Its path
 * is the MD prefix plus a path relative to the drawable folder.
 */
package love.forte.tools.file_flattener.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

/**
 * This prefix is the same string that Res.readBytes and Res.getUri prepend, so the item paths here
 * stay consistent with those functions.
 */
private const val MD: String = "composeResources/love.forte.tools.file_flattener.composeapp.generated.resources/"

@ResourceContentHash(379089144)
internal val Res.drawable.compose_multiplatform: DrawableResource by lazy {
      // The id joins kind and name, as in drawable:compose_multiplatform, but the file name can
      // differ from it: here it uses a hyphen and an .xml extension, where the other drawables use
      // .svg.
      DrawableResource("drawable:compose_multiplatform", setOf(
        ResourceItem(setOf(), "${MD}drawable/compose-multiplatform.xml", -1, -1),
      ))
    }

@ResourceContentHash(323414005)
internal val Res.drawable.ic_arrow_back: DrawableResource by lazy {
      DrawableResource("drawable:ic_arrow_back", setOf(
        ResourceItem(setOf(), "${MD}drawable/ic_arrow_back.svg", -1, -1),
      ))
    }

@ResourceContentHash(-1703686485)
internal val Res.drawable.ic_drop_zone: DrawableResource by lazy {
      DrawableResource("drawable:ic_drop_zone", setOf(
        ResourceItem(setOf(), "${MD}drawable/ic_drop_zone.svg", -1, -1),
      ))
    }

@ResourceContentHash(949274314)
internal val Res.drawable.ic_folder_open: DrawableResource by lazy {
      DrawableResource("drawable:ic_folder_open", setOf(
        ResourceItem(setOf(), "${MD}drawable/ic_folder_open.svg", -1, -1),
      ))
    }

@ResourceContentHash(-1409043832)
internal val Res.drawable.ic_refresh: DrawableResource by lazy {
      DrawableResource("drawable:ic_refresh", setOf(
        ResourceItem(setOf(), "${MD}drawable/ic_refresh.svg", -1, -1),
      ))
    }

@ResourceContentHash(-1853724333)
internal val Res.drawable.icon: DrawableResource by lazy {
      DrawableResource("drawable:icon", setOf(
        ResourceItem(setOf(), "${MD}drawable/icon.svg", -1, -1),
      ))
    }

/**
 * Keys are bare names without the drawable: prefix, so icon maps to the resource whose id is
 * drawable:icon. Reading each property forces its lazy initializer. Every key is distinct, so put
 * never overwrites an entry.
 */
@InternalResourceApi internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  map.put("compose_multiplatform", Res.drawable.compose_multiplatform)
  map.put("ic_arrow_back", Res.drawable.ic_arrow_back)
  map.put("ic_drop_zone", Res.drawable.ic_drop_zone)
  map.put("ic_folder_open", Res.drawable.ic_folder_open)
  map.put("ic_refresh", Res.drawable.ic_refresh)
  map.put("icon", Res.drawable.icon)
}
