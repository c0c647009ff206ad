/*
 * Gives the home module's Res object one lookup map per resource kind, keyed by String and built
 * lazily on first read. All five maps are empty, because no builder call passes any entries.
 */
package solmelia.feature.home.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * Default lazy mode builds the map once under a lock, so every later read gets the same instance.
 */
public val Res.allDrawableResources: Map<String, DrawableResource> by lazy {
      // The property type is Map, so callers see this mutable map as read-only.
      mutableMapOf<String, DrawableResource>(
  )
}

public val Res.allStringResources: Map<String, StringResource> by lazy {
      mutableMapOf<String, StringResource>(
  )
}

public val Res.allStringArrayResources: Map<String, StringArrayResource> by lazy {
      mutableMapOf<String, StringArrayResource>(
  )
}

public val Res.allPluralStringResources: Map<String, PluralStringResource> by lazy {
      mutableMapOf<String, PluralStringResource>(
  )
}

@OptIn(InternalResourceApi::class)
public val Res.allFontResources: Map<String, FontResource> by lazy {
      mutableMapOf<String, FontResource>(
  )
}
