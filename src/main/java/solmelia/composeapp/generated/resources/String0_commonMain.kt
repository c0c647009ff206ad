/*
 * Defines the app_name string resource and registers it under its key. The resource lists three
 * variants of one strings file: English, Spanish and a default with no qualifier. The library
 * chooses among them by matching the language qualifier.
 */
package solmelia.composeapp.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.LanguageQualifier
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

private const val MD: String = "composeResources/solmelia.composeapp.generated.resources/"

@OptIn(InternalResourceApi::class)
internal val Res.string.app_name: StringResource by lazy {
    // Each ResourceItem points at offset 10, size 28 inside its own file, and all three variants
    // share these numbers.
    org.jetbrains.compose.resources.StringResource(
      id = "string:app_name",
      key = "app_name",
      items = setOf(
        ResourceItem(setOf(LanguageQualifier("en")),
            "composeResources/solmelia.composeapp.generated.resources/values-en/strings.commonMain.cvr",
            10, 28),
        ResourceItem(setOf(LanguageQualifier("es")),
            "composeResources/solmelia.composeapp.generated.resources/values-es/strings.commonMain.cvr",
            10, 28),
        ResourceItem(setOf(),
            "composeResources/solmelia.composeapp.generated.resources/values/strings.commonMain.cvr",
            10, 28),
      ),
    )
  }

@InternalResourceApi
internal fun _collectCommonMainString0Resources(map: MutableMap<String, StringResource>) {
  // Reading Res.string.app_name here builds the lazy resource on the first collection.
  map.put("app_name", Res.string.app_name)
}
