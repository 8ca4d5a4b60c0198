/*
 * Res is the root object whose empty nested objects serve as receivers for the per-kind extension
 * properties. Its two functions resolve a path inside this module's resource directory.
 */
package love.forte.tools.file_flattener.composeapp.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(InternalResourceApi::class)
internal object Res {
  
  
  object drawable
  
  object string
  
  object array
  
  object plurals
  
  object font
  
  /**
   * The path is appended to the prefix with no separator, so it must be relative, as in
   * drawable/icon.svg.
   */
  suspend fun readBytes(path: String): ByteArray =
    readResourceBytes("composeResources/love.forte.tools.file_flattener.composeapp.generated.resources/" + path)
  
  fun getUri(path: String): String =
    getResourceUri("composeResources/love.forte.tools.file_flattener.composeapp.generated.resources/" + path)
}
