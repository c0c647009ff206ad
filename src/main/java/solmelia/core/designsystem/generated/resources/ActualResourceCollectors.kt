/*
 * Builds this module's lookup tables from resource key to resource handle, one per resource kind,
 * each created on first access and exposed as a read-only Map. The drawable and font tables are
 * filled by passing a fresh mutable map to their collector functions. The string, string-array and
 * plural tables stay empty.
 */
package solmelia.core.designsystem.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

@OptIn(InternalResourceApi::class)
internal val Res.allDrawableResources: Map<String, DrawableResource> by lazy {
      // The collector runs inside also, before lazy publishes the map, so the map is already
      // complete on its first read.
      mutableMapOf<String, DrawableResource>().also { _collectCommonMainDrawable0Resources(it) } }

@OptIn(InternalResourceApi::class)
internal val Res.allStringResources: Map<String, StringResource> by lazy { mutableMapOf<String,
      StringResource>() }

@OptIn(InternalResourceApi::class)
internal val Res.allStringArrayResources: Map<String, StringArrayResource> by lazy {
      mutableMapOf<String, StringArrayResource>() }

@OptIn(InternalResourceApi::class)
internal val Res.allPluralStringResources: Map<String, PluralStringResource> by lazy {
      mutableMapOf<String, PluralStringResource>() }

@OptIn(InternalResourceApi::class)
internal val Res.allFontResources: Map<String, FontResource> by lazy {
      mutableMapOf<String, FontResource>().also { _collectCommonMainFont0Resources(it) } }
