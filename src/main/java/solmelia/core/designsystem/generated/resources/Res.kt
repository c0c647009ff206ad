/*
 * Res is the root object, and its nested objects are empty namespaces; the drawable and font files
 * attach their properties to them. The readBytes and getUri functions prepend the resource folder
 * to a relative path before calling the library.
 */
package solmelia.core.designsystem.generated.resources

import java.net.URISyntaxException
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.readResourceBytes
import org.jetbrains.compose.resources.getResourceUri

@OptIn(InternalResourceApi::class)
public object Res {
  /**
   * This is a suspend function, so it must be called from a coroutine, and its path is relative,
   * for example drawable/aecodito.png.
   */
  public suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/solmelia.core.designsystem.generated.resources/" + path)

  @Throws(URISyntaxException::class)
  public fun getUri(path: String): String =
      getResourceUri("composeResources/solmelia.core.designsystem.generated.resources/" + path)

  public object array

  public object drawable

  public object font

  public object plurals

  public object string
}
