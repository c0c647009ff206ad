/*
 * Renders the onboarding step where the user picks an experience level and an objective, each from
 * a two-column SelectionGrid built from the enum entries. The grids work in slugs: the current
 * value's slug marks the selection, and a tapped slug is mapped back to its enum entry before
 * reaching the matching callback. Validation messages come from state.errors under
 * "experienceLevel" and "objective", which both flag the grid and print the text below it.
 */
package com.dalbenia.mobile.feature.onboarding.screens.quick

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.designsystem.Dalbenia
import com.dalbenia.mobile.feature.onboarding.components.quick.SelectionGrid
import com.dalbenia.mobile.feature.onboarding.components.quick.SelectionGridOption
import com.dalbenia.mobile.feature.onboarding.state.quick.ExperienceLevel
import com.dalbenia.mobile.feature.onboarding.state.quick.Objective
import com.dalbenia.mobile.feature.onboarding.state.quick.QuickFlowUiState

/** Tu punto de partida: nivel de experiencia y objetivo. */
@Composable
fun PuntoPartidaStep(
  state: QuickFlowUiState,
  onExperienceChanged: (ExperienceLevel) -> Unit,
  onObjectiveChanged: (Objective) -> Unit,
  modifier: Modifier = Modifier,
) {
  // verticalScroll comes before padding, so the horizontal padding applies to the scrolled
  // content.
  Column(
    modifier =
      modifier
        .fillMaxWidth()
        .verticalScroll(rememberScrollState())
        .padding(horizontal = 24.dp),
    horizontalAlignment = Alignment.Start,
  ) {
    Text(
      "Tu punto de partida",
      style =
        TextStyle(
          fontSize = 26.sp,
          fontWeight = FontWeight.Bold,
          letterSpacing = (-0.4).sp,
        ),
      color = Dalbenia.colors.onSurface,
    )
    Spacer(Modifier.height(6.dp))
    Text(
      "Cuéntanos dónde estás y a dónde quieres ir.",
      style = MaterialTheme.typography.bodyMedium,
      color = Dalbenia.colors.onSurfaceMuted,
    )
    Spacer(Modifier.height(28.dp))

    SectionLabel(text = "EXPERIENCIA")
    Spacer(Modifier.height(10.dp))
    // If a slug matches no entry, firstOrNull yields null and onExperienceChanged is not called; a
    // null experienceLevel passes a null selectedKey.
    SelectionGrid(
      options = ExperienceLevel.entries.map { SelectionGridOption(it.slug, it.label, it.description) },
      selectedKey = state.formData.experienceLevel?.slug,
      onSelect = { slug -> ExperienceLevel.entries.firstOrNull { it.slug == slug }?.let(onExperienceChanged) },
      columns = 2,
      error = state.errors.containsKey("experienceLevel"),
    )
    // The lookup returns null when the key is absent, so the error row and its spacing only appear
    // when validation failed.
    FieldError(state.errors["experienceLevel"])

    Spacer(Modifier.height(28.dp))

    SectionLabel(text = "OBJETIVO")
    Spacer(Modifier.height(10.dp))
    // Same slug round-trip as above; the "objective" key must match the one the state writes into
    // errors.
    SelectionGrid(
      options = Objective.entries.map { SelectionGridOption(it.slug, it.label, it.description) },
      selectedKey = state.formData.objective?.slug,
      onSelect = { slug -> Objective.entries.firstOrNull { it.slug == slug }?.let(onObjectiveChanged) },
      columns = 2,
      error = state.errors.containsKey("objective"),
    )
    FieldError(state.errors["objective"])

    Spacer(Modifier.height(40.dp))
  }
}

/**
 * Copies labelSmall and overrides only size, weight and letter spacing, keeping its other
 * typography settings.
 */
@Composable
private fun SectionLabel(text: String) = Text(
  text,
  style =
    MaterialTheme.typography.labelSmall.copy(
      fontSize = 11.sp,
      fontWeight = FontWeight.Bold,
      letterSpacing = 1.4.sp,
    ),
  color = Dalbenia.colors.onSurfaceMuted,
)

/**
 * Null text emits nothing, so callers can pass a map lookup directly.
 */
@Composable
private fun FieldError(text: String?) {
  text?.let {
    Column {
      Spacer(Modifier.height(8.dp))
      Text(
        it,
        style = MaterialTheme.typography.bodySmall.copy(fontSize = 12.sp),
        color = Dalbenia.colors.danger,
      )
    }
  }
}
