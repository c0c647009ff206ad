/*
 * Declares one font file, space_grotesk_bold.ttf, as a lazily built FontResource on Res.font with
 * no qualifiers, plus a function that puts it into a caller's map under its bare name.
 */
@file:OptIn(InternalResourceApi::class)

package solmelia.core.designsystem.generated.resources

import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

private const val MD: String = "composeResources/solmelia.core.designsystem.generated.resources/"

public val Res.font.space_grotesk_bold: FontResource by lazy {
    FontResource("font:space_grotesk_bold", setOf(
      ResourceItem(setOf(), "${MD}font/space_grotesk_bold.ttf", -1, -1),
    ))
}

@InternalResourceApi
internal fun _collectCommonMainFont0Resources(map: MutableMap<String, FontResource>) {
  map.put("space_grotesk_bold", Res.font.space_grotesk_bold)
}
