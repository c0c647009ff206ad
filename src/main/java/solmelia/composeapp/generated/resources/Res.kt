/*
 * Reads raw resource bytes or a resource URI by prefixing a relative path with this module's
 * resource directory, and provides empty namespace objects that typed resource properties are
 * attached to.
 */
package solmelia.composeapp.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

internal object Res {
  /**
   * The path is appended as given, with no checks; "values/strings.commonMain.cvr" becomes the
   * prefix followed by that text.
   */
  @OptIn(InternalResourceApi::class)
  public suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/solmelia.composeapp.generated.resources/" + path)

  @OptIn(InternalResourceApi::class)
  public fun getUri(path: String): String =
      getResourceUri("composeResources/solmelia.composeapp.generated.resources/" + path)

  public object array

  public object drawable

  public object font

  public object plurals

  public object string

}
