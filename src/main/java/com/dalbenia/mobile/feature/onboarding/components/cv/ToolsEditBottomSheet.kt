/*
 * Renders a bottom sheet for editing the user's tool list, and it holds no state of its own. The
 * query, search results, searching flag and current tools all come in as parameters, and every
 * user action goes back out through a callback. Typing goes to onQueryChange. Pressing Done sends
 * the trimmed text to onAddCustom and then clears the query through onQueryChange. Tapping a
 * result calls onAddCatalog, and tapping a chip's X calls onRemove with that tool's slug. A change
 * only appears once the caller recomposes with updated parameters.
 */
package com.dalbenia.mobile.feature.onboarding.components.cv

import solmelia.core.designsystem.generated.resources.Res
import solmelia.core.designsystem.generated.resources.x_outline
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalbenia.mobile.designsystem.Dalbenia
import com.dalbenia.mobile.designsystem.components.sheet.DalbeniaBlurSheet
import com.dalbenia.mobile.designsystem.modifier.clearFocusOnTap
import com.dalbenia.mobile.domain.model.CvTool
import com.dalbenia.mobile.domain.model.Tool
import dev.chrisbanes.haze.HazeState
import org.jetbrains.compose.resources.painterResource

/**
 * Modal "Editar herramientas" sobre [DalbeniaBlurSheet]. Permite:
 *  - Buscar herramientas y añadirlas desde los resultados.
 *  - Añadir el texto buscado como herramienta custom (IME Done).
 *  - Eliminar tools ya mastered con chip X.
 */
@Composable
fun ToolsEditBottomSheet(
    mastered: List<CvTool>,
    searchQuery: String,
    searchResults: List<Tool>,
    isSearching: Boolean,
    hazeState: HazeState,
    onQueryChange: (String) -> Unit,
    onAddCatalog: (Tool) -> Unit,
    onAddCustom: (String) -> Unit,
    onRemove: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // hazeState and onDismiss are handed straight to the sheet, so the caller decides when the
    // sheet closes and supplies the haze that the blur uses.
    DalbeniaBlurSheet(
        hazeState = hazeState,
        onDismiss = onDismiss,
        containerColor = Dalbenia.colors.bg,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                // Cualquier toque fuera de los inputs dismiss el teclado.
                .clearFocusOnTap()
                .padding(horizontal = 24.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "Editar herramientas",
                color = Dalbenia.colors.onSurface,
                style = MaterialTheme.typography.titleMedium.copy(
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                ),
            )

            // Campo de búsqueda. Al presionar Enter el texto se añade como
            // tool custom.
            SearchField(
                query = searchQuery,
                onQueryChange = onQueryChange,
                onSubmitCustom = onAddCustom,
            )

            // The spinner and the results list have separate conditions, so both can show
            // together. For example, earlier results stay visible while a new search runs if the
            // caller keeps passing them.
            if (isSearching) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(14.dp),
                        color = Dalbenia.colors.brandPrimary,
                        strokeWidth = 1.5.dp,
                    )
                    Spacer(Modifier.size(8.dp))
                    Text(
                        text = "Buscando…",
                        color = Dalbenia.colors.onSurfaceMuted,
                        style = MaterialTheme.typography.bodySmall.copy(fontSize = 12.sp),
                    )
                }
            }

            // An empty result list hides the whole section, including its header, and no "no
            // results" message is drawn.
            if (searchResults.isNotEmpty()) {
                Text(
                    text = "Resultados",
                    color = Dalbenia.colors.onSurfaceMuted,
                    style = MaterialTheme.typography.labelSmall.copy(
                        fontSize = 11.sp,
                        fontWeight = FontWeight.SemiBold,
                        letterSpacing = 0.5.sp,
                    ),
                )
                // Lista de resultados con altura máxima acotada.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 220.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // Items have no key, so rows are tracked by position. The already-added check
                    // compares slugs with a linear scan of mastered for each visible row.
                    items(searchResults) { tool ->
                        val alreadyMastered = mastered.any { it.slug == tool.slug }
                        SearchResultRow(
                            tool = tool,
                            alreadyMastered = alreadyMastered,
                            onAdd = { onAddCatalog(tool) },
                        )
                    }
                }
            }

            // "Tus herramientas" — lista editable con chips de quitado.
            if (mastered.isNotEmpty()) {
                Text(
                    text = "Tus herramientas",
                    color = Dalbenia.colors.onSurfaceMuted,
                    style = MaterialTheme.typography.labelSmall.copy(
                        fontSize = 11.sp,
                        fontWeight = FontWeight.SemiBold,
                        letterSpacing = 0.5.sp,
                    ),
                )
                // Unlike the results, the chips are not lazy, so a chip is composed for every
                // entry in mastered and the rows wrap as the width fills.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Removal identifies a tool by slug rather than by position, so entries that
                    // share a slug are handled however the caller's onRemove treats that slug.
                    mastered.forEach { tool ->
                        MasteredEditableChip(
                            name = tool.name,
                            onRemove = { onRemove(tool.slug) },
                        )
                    }
                }
            }

            // The column's 14dp spacing is added before this 8dp spacer, and the 16dp vertical
            // padding comes after it, giving 38dp below the last section.
            Spacer(Modifier.height(8.dp))
        }
    }
}

/**
 * Input de búsqueda con [BasicTextField]. Submit (IME Done) dispara
 * [onSubmitCustom] con la query recortada y vacía el campo.
 */
@Composable
private fun SearchField(
    query: String,
    onQueryChange: (String) -> Unit,
    onSubmitCustom: (String) -> Unit,
) {
    // Modifier order matters here. Clip comes before background so the fill follows the 12dp
    // corners, and padding comes last so the text sits 14dp by 12dp inside the border.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Dalbenia.colors.surface)
            .border(1.dp, Dalbenia.colors.border, RoundedCornerShape(12.dp))
            .padding(horizontal = 14.dp, vertical = 12.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        // Merging onto the ambient text style overrides only the color and size and keeps the
        // other inherited attributes.
        val textStyle = LocalTextStyle.current.merge(
            TextStyle(color = Dalbenia.colors.onSurface, fontSize = 14.sp),
        )
        // The field is fully controlled: it shows only the query passed in, so a keystroke appears
        // only after the caller feeds the new value back through onQueryChange.
        BasicTextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier.fillMaxWidth(),
            textStyle = textStyle,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(
                onDone = {
                    val trimmed = query.trim()
                    if (trimmed.isNotEmpty()) {
                        // Submitting comes before clearing. The submitted value is the trimmed
                        // copy, so "  Figma " is sent as "Figma" and the field then empties.
                        // Whitespace-only text such as "   " triggers neither call and stays in
                        // the field.
                        onSubmitCustom(trimmed)
                        onQueryChange("")
                    }
                },
            ),
            singleLine = true,
            cursorBrush = SolidColor(Dalbenia.colors.brandPrimary),
            decorationBox = { inner ->
                if (query.isEmpty()) {
                    // The placeholder appears only while the query is empty. inner() is still
                    // called afterwards, because without it the editable text and cursor would not
                    // render.
                    Text(
                        text = "Buscar herramienta (o teclea una nueva)",
                        color = Dalbenia.colors.onSurfaceMuted,
                        style = MaterialTheme.typography.bodyMedium.copy(fontSize = 14.sp),
                    )
                }
                inner()
            },
        )
    }
}

/**
 * Draws one search result. Whether it counts as already added is decided by the parent's slug
 * comparison and passed in, and this row does not check it itself.
 */
@Composable
private fun SearchResultRow(
    tool: Tool,
    alreadyMastered: Boolean,
    onAdd: () -> Unit,
) {
    // Resultado: fila clickable que añade la herramienta. Si ya está mastered,
    // muestra disabled state con "Ya añadida".
    val bg = if (alreadyMastered) Dalbenia.colors.surfaceActive else Dalbenia.colors.surface
    // clickable comes after clip, so the ripple stays inside the rounded 10dp shape. Padding comes
    // after clickable, so the whole padded row is tappable. When alreadyMastered is true, the
    // disabled clickable means onAdd cannot fire.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 44.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(bg)
            .clickable(enabled = !alreadyMastered, onClick = onAdd)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the name all leftover width, which pushes the action label to the row's
        // end.
        Text(
            text = tool.name,
            modifier = Modifier.weight(1f),
            color = Dalbenia.colors.onSurface,
            style = MaterialTheme.typography.bodyMedium.copy(fontSize = 14.sp),
        )
        Text(
            text = if (alreadyMastered) "Ya añadida" else "Añadir",
            color = if (alreadyMastered) Dalbenia.colors.onSurfaceMuted else Dalbenia.colors.brandPrimary,
            style = MaterialTheme.typography.labelMedium.copy(
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
            ),
        )
    }
}

/**
 * Draws one removable chip. Only the small X box is tappable, so tapping the name does nothing.
 */
@Composable
private fun MasteredEditableChip(
    name: String,
    onRemove: () -> Unit,
) {
    // Corner sizes are clamped to half the shape's smaller side, so 999dp always gives a full
    // pill. At the 36dp minimum height, the effective radius is 18dp.
    val shape = RoundedCornerShape(999.dp)
    // The outline is the brand color at 40% alpha, which separates these chips from the filled
    // result rows.
    val borderColor = Dalbenia.colors.brandPrimary.copy(alpha = 0.4f)
    // The end padding is 8dp, smaller than the 12dp start, because the 22dp X box already adds its
    // own space around the 11dp icon.
    Row(
        modifier = Modifier
            .heightIn(min = 36.dp)
            .clip(shape)
            .border(1.dp, borderColor, shape)
            .padding(start = 12.dp, end = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = name,
            color = Dalbenia.colors.onSurface,
            style = MaterialTheme.typography.labelMedium.copy(
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
            ),
        )
        // The tap target is 22dp while the icon is 11dp. Clip before clickable makes the ripple
        // circular.
        Box(
            modifier = Modifier
                .size(22.dp)
                .clip(RoundedCornerShape(999.dp))
                .clickable(onClick = onRemove),
            contentAlignment = Alignment.Center,
        ) {
            // Every chip uses the same accessibility label, "Quitar", which does not include the
            // tool's name.
            Icon(
                painter = painterResource(Res.drawable.x_outline),
                contentDescription = "Quitar",
                modifier = Modifier.size(11.dp),
                tint = Dalbenia.colors.onSurfaceMuted,
            )
        }
    }
}
