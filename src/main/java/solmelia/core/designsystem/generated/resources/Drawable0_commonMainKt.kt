/*
 * Declares each drawable listed here as a lazily built DrawableResource attached to Res.drawable,
 * and provides a function that copies all of them into a caller's map. Every entry pairs an id of
 * the form "drawable:name" with a single ResourceItem. That item's path is the shared MD prefix,
 * then drawable/, then the file name. Callers either read one property directly or look a drawable
 * up by its bare name in the filled map. Both .xml and .png files are declared the same way, and
 * nothing here loads file bytes: only their locations are recorded.
 */
@file:OptIn(InternalResourceApi::class)

package solmelia.core.designsystem.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

/**
 * This is the root folder for every path in this file, and it matches the prefix that
 * Res.readBytes and Res.getUri add. A path relative to that root, such as drawable/aecodito.png,
 * therefore names the same file either way. For example, dalbenia_logo resolves to
 * composeResources/solmelia.core.designsystem.generated.resources/drawable/dalbenia_logo.xml.
 */
private const val MD: String = "composeResources/solmelia.core.designsystem.generated.resources/"

/**
 * Each property is an extension on the Res.drawable object, so it is read as
 * Res.drawable.dalbenia_logo. The by lazy delegate builds the DrawableResource on first read and
 * returns that same instance afterwards, using Kotlin's default synchronized initialization.
 */
public val Res.drawable.dalbenia_logo: DrawableResource by lazy {
    // The id string carries the drawable: prefix, while the map key further down omits it. The set
    // holds one ResourceItem with an empty qualifier set, so this single file serves every
    // configuration. The two -1 values leave offset and size unset, so the whole file is used.
    DrawableResource("drawable:dalbenia_logo", setOf(
      ResourceItem(setOf(), "${MD}drawable/dalbenia_logo.xml", -1, -1),
    ))
}

/**
 * This entry has the same shape as the one above, except that the file extension is .png rather
 * than .xml, and the extension is part of the stored path.
 */
public val Res.drawable.aecodito: DrawableResource by lazy {
    DrawableResource("drawable:aecodito", setOf(
      ResourceItem(setOf(), "${MD}drawable/aecodito.png", -1, -1),
    ))
}

public val Res.drawable.arrow_right_outline: DrawableResource by lazy {
    DrawableResource("drawable:arrow_right_outline", setOf(
      ResourceItem(setOf(), "${MD}drawable/arrow_right_outline.xml", -1, -1),
    ))
}

public val Res.drawable.banner_summit: DrawableResource by lazy {
    DrawableResource("drawable:banner_summit", setOf(
      ResourceItem(setOf(), "${MD}drawable/banner_summit.png", -1, -1),
    ))
}

public val Res.drawable.check_outline: DrawableResource by lazy {
    DrawableResource("drawable:check_outline", setOf(
      ResourceItem(setOf(), "${MD}drawable/check_outline.xml", -1, -1),
    ))
}

public val Res.drawable.eye_off_outline: DrawableResource by lazy {
    DrawableResource("drawable:eye_off_outline", setOf(
      ResourceItem(setOf(), "${MD}drawable/eye_off_outline.xml", -1, -1),
    ))
}

public val Res.drawable.eye_outline: DrawableResource by lazy {
    DrawableResource("drawable:eye_outline", setOf(
      ResourceItem(setOf(), "${MD}drawable/eye_outline.xml", -1, -1),
    ))
}

public val Res.drawable.google_g: DrawableResource by lazy {
    DrawableResource("drawable:google_g", setOf(
      ResourceItem(setOf(), "${MD}drawable/google_g.xml", -1, -1),
    ))
}

public val Res.drawable.ic_ruta_agentes: DrawableResource by lazy {
    DrawableResource("drawable:ic_ruta_agentes", setOf(
      ResourceItem(setOf(), "${MD}drawable/ic_ruta_agentes.png", -1, -1),
    ))
}

public val Res.drawable.ic_ruta_bim: DrawableResource by lazy {
    DrawableResource("drawable:ic_ruta_bim", setOf(
      ResourceItem(setOf(), "${MD}drawable/ic_ruta_bim.png", -1, -1),
    ))
}

public val Res.drawable.ic_ruta_data: DrawableResource by lazy {
    DrawableResource("drawable:ic_ruta_data", setOf(
      ResourceItem(setOf(), "${MD}drawable/ic_ruta_data.png", -1, -1),
    ))
}

public val Res.drawable.ic_ruta_fundamentos: DrawableResource by lazy {
    DrawableResource("drawable:ic_ruta_fundamentos", setOf(
      ResourceItem(setOf(), "${MD}drawable/ic_ruta_fundamentos.png", -1, -1),
    ))
}

public val Res.drawable.ic_ruta_investigacion: DrawableResource by lazy {
    DrawableResource("drawable:ic_ruta_investigacion", setOf(
      ResourceItem(setOf(), "${MD}drawable/ic_ruta_investigacion.png", -1, -1),
    ))
}

public val Res.drawable.ic_ruta_productividad: DrawableResource by lazy {
    DrawableResource("drawable:ic_ruta_productividad", setOf(
      ResourceItem(setOf(), "${MD}drawable/ic_ruta_productividad.png", -1, -1),
    ))
}

public val Res.drawable.lock_outline: DrawableResource by lazy {
    DrawableResource("drawable:lock_outline", setOf(
      ResourceItem(setOf(), "${MD}drawable/lock_outline.xml", -1, -1),
    ))
}

public val Res.drawable.pencil_outline: DrawableResource by lazy {
    DrawableResource("drawable:pencil_outline", setOf(
      ResourceItem(setOf(), "${MD}drawable/pencil_outline.xml", -1, -1),
    ))
}

public val Res.drawable.shield_outline: DrawableResource by lazy {
    DrawableResource("drawable:shield_outline", setOf(
      ResourceItem(setOf(), "${MD}drawable/shield_outline.xml", -1, -1),
    ))
}

public val Res.drawable.sparkles_outline: DrawableResource by lazy {
    DrawableResource("drawable:sparkles_outline", setOf(
      ResourceItem(setOf(), "${MD}drawable/sparkles_outline.xml", -1, -1),
    ))
}

public val Res.drawable.target_outline: DrawableResource by lazy {
    DrawableResource("drawable:target_outline", setOf(
      ResourceItem(setOf(), "${MD}drawable/target_outline.xml", -1, -1),
    ))
}

public val Res.drawable.upload_outline: DrawableResource by lazy {
    DrawableResource("drawable:upload_outline", setOf(
      ResourceItem(setOf(), "${MD}drawable/upload_outline.xml", -1, -1),
    ))
}

public val Res.drawable.user_outline: DrawableResource by lazy {
    DrawableResource("drawable:user_outline", setOf(
      ResourceItem(setOf(), "${MD}drawable/user_outline.xml", -1, -1),
    ))
}

public val Res.drawable.x_outline: DrawableResource by lazy {
    DrawableResource("drawable:x_outline", setOf(
      ResourceItem(setOf(), "${MD}drawable/x_outline.xml", -1, -1),
    ))
}

public val Res.drawable.zap_outline: DrawableResource by lazy {
    DrawableResource("drawable:zap_outline", setOf(
      ResourceItem(setOf(), "${MD}drawable/zap_outline.xml", -1, -1),
    ))
}

/**
 * Because of this annotation, any caller must opt in or carry the same annotation. The function
 * puts all 23 drawables into the given map keyed by bare name. Reading each property here forces
 * its lazy initialization, and put overwrites any entry already stored under the same key.
 */
@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  // Keys here are names without the drawable: prefix, so a lookup for "dalbenia_logo" finds this
  // entry while a lookup for "drawable:dalbenia_logo" finds none.
  map.put("dalbenia_logo", Res.drawable.dalbenia_logo)
  map.put("aecodito", Res.drawable.aecodito)
  map.put("arrow_right_outline", Res.drawable.arrow_right_outline)
  map.put("banner_summit", Res.drawable.banner_summit)
  map.put("check_outline", Res.drawable.check_outline)
  map.put("eye_off_outline", Res.drawable.eye_off_outline)
  map.put("eye_outline", Res.drawable.eye_outline)
  map.put("google_g", Res.drawable.google_g)
  map.put("ic_ruta_agentes", Res.drawable.ic_ruta_agentes)
  map.put("ic_ruta_bim", Res.drawable.ic_ruta_bim)
  map.put("ic_ruta_data", Res.drawable.ic_ruta_data)
  map.put("ic_ruta_fundamentos", Res.drawable.ic_ruta_fundamentos)
  map.put("ic_ruta_investigacion", Res.drawable.ic_ruta_investigacion)
  map.put("ic_ruta_productividad", Res.drawable.ic_ruta_productividad)
  map.put("lock_outline", Res.drawable.lock_outline)
  map.put("pencil_outline", Res.drawable.pencil_outline)
  map.put("shield_outline", Res.drawable.shield_outline)
  map.put("sparkles_outline", Res.drawable.sparkles_outline)
  map.put("target_outline", Res.drawable.target_outline)
  map.put("upload_outline", Res.drawable.upload_outline)
  map.put("user_outline", Res.drawable.user_outline)
  map.put("x_outline", Res.drawable.x_outline)
  // A drawable declared above can only be found by name once a matching put line exists here. The
  // order of the puts has no effect on lookups, because every key is distinct.
  map.put("zap_outline", Res.drawable.zap_outline)
}
