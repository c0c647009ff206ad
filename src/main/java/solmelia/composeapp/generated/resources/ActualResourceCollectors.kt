/*
 * Builds lookup tables from resource key to resource handle for Res, one per resource kind, each
 * created on first access and exposed only as a read-only Map. Only the string table is filled, by
 * passing a fresh mutable map to _collectCommonMainString0Resources. The drawable, string-array,
 * plural and font tables stay empty.
 */
package solmelia.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

internal val Res.allDrawableResources: Map<String, DrawableResource> by lazy { mutableMapOf<String, DrawableResource>() }

@OptIn(InternalResourceApi::class)
internal val Res.allStringResources: Map<String, StringResource> by lazy {
      // The map is filled inside also, before lazy returns it, so the first read already finds
      // "app_name" mapped to Res.string.app_name.
      mutableMapOf<String, StringResource>().also { _collectCommonMainString0Resources(it) } }

@OptIn(InternalResourceApi::class)
internal val Res.allStringArrayResources: Map<String, StringArrayResource> by lazy {
      mutableMapOf<String, StringArrayResource>() }

@OptIn(InternalResourceApi::class)
internal val Res.allPluralStringResources: Map<String, PluralStringResource> by lazy {
      mutableMapOf<String, PluralStringResource>() }

@OptIn(InternalResourceApi::class)
internal val Res.allFontResources: Map<String, FontResource> by lazy { mutableMapOf<String, FontResource>()
      }
