/*
 * Lays out selectable cards in a fixed number of columns and reports the key of whichever card is
 * tapped. SelectionGrid first splits the options into per-column lists with distributeByHeight,
 * then renders each list as an equal-width column of SelectionCard items. Selection is not stored
 * here: the caller owns selectedKey and must pass back the key it receives through onSelect for a
 * card to show as selected. Each card animates its border, background and title colors between the
 * normal, selected and error states.
 */
package com.dalbenia.mobile.feature.onboarding.components.quick

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.designsystem.Dalbenia

/**
 * Grade de cartões selecionáveis em [columns] colunas; [onSelect] recebe a
 * chave do cartão tocado. Com [error] e nada selecionado, os cartões exibem a
 * borda de erro. O [modifier] é aplicado ao container das colunas.
 */
@Composable
fun SelectionGrid(
    options: List<SelectionGridOption>,
    selectedKey: String?,
    onSelect: (String) -> Unit,
    columns: Int,
    modifier: Modifier = Modifier,
    error: Boolean = false,
  ) {
    // The split is cached and recomputed only when the options list or the column count changes by
    // equality, so a change of selection never moves cards between columns.
    val columnOptions = remember(options, columns) { distributeByHeight(options, columns) }
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
        columnOptions.forEach { columnItems ->
          Column(
              modifier = Modifier.weight(1f),
              verticalArrangement = Arrangement.spacedBy(10.dp),
                  ) {
                // The error state reaches every card only while nothing is selected; any non-null
                // selectedKey hides the error border even if error stays true.
                columnItems.forEach { option ->
    SelectionCard(
        option = option,
        isSelected = option.key == selectedKey,
        isError = error && selectedKey == null,
        onClick = { onSelect(option.key) },
        modifier = Modifier.fillMaxWidth(),
        )
                }
            }
        }
    }
}

/**
 * Distribui as [options] entre [columns] colunas: os primeiros
 * `linhas completas × columns` itens seguem a ordem da linha ([i % columns]) e
 * só os restantes vão para a coluna de menor altura acumulada. A altura é
 * **estimada** a partir do tamanho do texto, sem medir.
 */
private fun distributeByHeight(
    options: List<SelectionGridOption>,
    columns: Int,
  ): List<List<SelectionGridOption>> {
  // One mutable list per column, with heights holding each column's running estimated height at
  // the same index.
  val result = List(columns) { mutableListOf<SelectionGridOption>() }
  val heights = IntArray(columns)
  // Largest multiple of columns not above the option count; for 5 options in 2 columns grid is 4,
  // so indices 0 to 3 go to columns 0, 1, 0, 1 and only index 4 is placed by height.
  val grid = options.size - (options.size % columns)
  // Each card's estimate is title length plus description length plus a fixed 40, so a 4-character
  // title with no description weighs 44.
  options.forEachIndexed { index, option ->
    val weight =
        option.title.length + (option.description?.length ?: 0) + 40
    // For leftover items minBy returns the first column with the smallest total, so ties go to the
    // leftmost column.
    val target =
        if (index < grid) index % columns
        else (0 until columns).minBy { heights[it] }
    result[target].add(option)
    heights[target] += weight
  }
  return result
}

/**
 * Cartão selecionável. Borda/fundo reagem a [isSelected] (seleção) e [isError]
 * (borda na cor de erro). As cores são **animadas** e a borda mais grossa na
 * seleção dá o feedback de marcação.
 */
@Composable
private fun SelectionCard(
    option: SelectionGridOption,
    isSelected: Boolean,
    isError: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
  ) {
  val shape = RoundedCornerShape(16.dp)
  val density = LocalDensity.current
  // Selection takes precedence over error in the border color; with neither, the theme's plain
  // border color is used.
  val borderColor by animateColorAsState(
      targetValue =
          when {
              isSelected -> Dalbenia.colors.brandPrimary
              isError -> Dalbenia.colors.danger
              else -> Dalbenia.colors.border
          },
      animationSpec = spring(dampingRatio = 0.85f, stiffness = 10000f),
      label = "selection-border",
      )
  // All four animations share one spring whose stiffness of 10000 equals Compose's high-stiffness
  // preset, so state changes settle quickly.
  val background by animateColorAsState(
      targetValue = if (isSelected) Dalbenia.colors.brandPrimary.copy(alpha = 0.06f) else Color.Transparent,
      animationSpec = spring(dampingRatio = 0.85f, stiffness = 10000f),
      label = "selection-bg",
      )
  val titleColor by animateColorAsState(
      targetValue = if (isSelected) Dalbenia.colors.brandPrimary else Dalbenia.colors.onSurface,
      animationSpec = spring(dampingRatio = 0.85f, stiffness = 10000f),
      label = "selection-title",
      )
  // The border grows from 1 dp to 1.5 dp on selection, animated like the colors.
  val borderWidth by animateDpAsState(
      targetValue =
          with(density) { (if (isSelected) 1.5f else 1f).dp },
      animationSpec = spring(dampingRatio = 0.85f, stiffness = 10000f),
      label = "selection-border-width",
      )

  // Clipping first keeps the tinted background and the click ripple inside the rounded shape, and
  // padding comes last so it sits inside the clickable area and the whole card responds to taps.
  Box(
      modifier =
          modifier
              .clip(shape)
              .background(background)
              .border(borderWidth, borderColor, shape)
              .clickable(onClick = onClick)
              .padding(horizontal = 14.dp, vertical = 14.dp),
      ) {
        Column {
          Text(
              text = option.title,
              color = titleColor,
              style =
                  MaterialTheme.typography.bodyMedium.copy(
                      fontSize = 14.sp,
                      fontWeight = FontWeight.SemiBold,
                          ),
              )
          // Null, empty or blank descriptions skip both the spacer and the second text, leaving
          // only the title.
          option.description?.takeIf { it.isNotBlank() }?.let {
            Spacer(Modifier.height(4.dp))
            Text(
                text = it,
                color = Dalbenia.colors.onSurfaceMuted,
                style =
                    MaterialTheme.typography.bodySmall.copy(
                        fontSize = 12.sp,
                        lineHeight = 16.sp,
                            ),
                )
          }
        }
    }
}
