package solmelia.feature.home.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.readResourceBytes
import org.jetbrains.compose.resources.getResourceUri

/**
 * Lowercase object names break naming lint rules, hence the suppressions. Paths are appended to
 * the prefix unchanged, so pass them relative, without a leading slash.
 */
@Suppress("ObjectPropertyName", "UnusedPrivateMember", "ObjectPropertyNaming")
public object Res {
  /**
   * Reads the bytes of a file from this module's compose resources directory.
   */
  @OptIn(InternalResourceApi::class)
  public suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/solmelia.feature.home.generated.resources/" + path)

  /**
   * Returns the platform URI of a file in this module's compose resources directory.
   */
  @OptIn(InternalResourceApi::class)
  public fun getUri(path: String): String =
      getResourceUri("composeResources/solmelia.feature.home.generated.resources/" + path)

  /**
   * These holders declare no members, so nothing resolves through them.
   */
  public object drawable {
  }

  public object plurals {
  }

  public object array

  public object font {
  }

  public object string
}
