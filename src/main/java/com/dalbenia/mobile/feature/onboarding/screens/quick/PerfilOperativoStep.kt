/*
 * Renders one onboarding step as a scrolling column of four numbered collapsible blocks: project
 * type, specialty, main action and tools. Every value shown comes from the QuickFlowUiState passed
 * in, and every choice goes back out through a callback, so the screen changes only when the
 * caller supplies a new state. Blocks unlock in sequence: specialty needs at least one project
 * type, main action needs a specialty, and tools need an identity. The specialty and tool blocks
 * show skeleton placeholders while their loading flags are set.
 */
package com.dalbenia.mobile.feature.onboarding.screens.quick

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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.designsystem.Dalbenia
import com.dalbenia.mobile.feature.onboarding.components.quick.ChipOption
import com.dalbenia.mobile.feature.onboarding.components.quick.CollapsibleSection
import com.dalbenia.mobile.feature.onboarding.components.quick.SelectionChipGrid
import com.dalbenia.mobile.feature.onboarding.components.quick.SelectionGrid
import com.dalbenia.mobile.feature.onboarding.components.quick.SelectionGridOption
import com.dalbenia.mobile.feature.onboarding.components.quick.SkeletonChipGrid
import com.dalbenia.mobile.feature.onboarding.state.quick.Identity
import com.dalbenia.mobile.feature.onboarding.state.quick.ProjectType
import com.dalbenia.mobile.feature.onboarding.state.quick.QuickFlowUiState

/**
 * Keeps no state of its own apart from the remembered scroll position, so recomposing it with the
 * same state always shows the same selections.
 */
@Composable
fun PerfilOperativoStep(
    state: QuickFlowUiState,
    onToggleProjectType: (ProjectType) -> Unit,
    onSetSpecialty: (String) -> Unit,
    onSetIdentity: (Identity) -> Unit,
    onToggleTool: (String) -> Unit,
    onAddCustomToolClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val form = state.formData
    Column(
        modifier = modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp),
    ) {
        Text(
            text = "Tu perfil operativo",
            color = Dalbenia.colors.onSurface,
            style = TextStyle(
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = (-0.4).sp,
            ),
        )
        Spacer(Modifier.height(6.dp))
        Text(
            text = "Cada selección afina las siguientes opciones.",
            color = Dalbenia.colors.onSurfaceMuted,
            style = MaterialTheme.typography.bodyMedium,
        )

        // ─── Block 01 · Tipo de proyecto ─────────────────────
        Spacer(Modifier.height(28.dp))
        CollapsibleSection(
            stepNumber = "01",
            title = "Tipo de proyecto",
            enabled = true,
        ) {
            // The chip grid works on string keys, so enum values become slug and label pairs, and
            // a toggled slug is mapped back with firstOrNull; a slug with no matching entry calls
            // nothing. The limit of two is handed to SelectionChipGrid and is not checked in this
            // function.
            SelectionChipGrid(
                options = ProjectType.entries.map { ChipOption(it.slug, it.label) },
                selectedKeys = form.projectTypes.map { it.slug }.toSet(),
                onToggle = { slug ->
                    ProjectType.entries.firstOrNull { it.slug == slug }?.let(onToggleProjectType)
                },
                maxSelection = 2,
                counterLabel = "tipos",
            )
        }

        // ─── Block 02 · Especialidad ─────────────────────────
        Spacer(Modifier.height(28.dp))
        CollapsibleSection(
            stepNumber = "02",
            title = "Especialidad",
            enabled = form.projectTypes.isNotEmpty(),
            collapsedSummary = if (form.projectTypes.isEmpty()) null
                else state.specialties.find { it.slug == form.specialty }?.name,
        ) {
            // While specialties load, four placeholder cells in two columns stand in for the grid,
            // so the block keeps a similar height.
            if (state.isLoadingSpecialties) {
                SkeletonChipGrid(count = 4, columns = 2, itemHeight = 56.dp)
            } else {
                SelectionGrid(
                    options = state.specialties.map {
                        SelectionGridOption(it.slug, it.name, it.description)
                    },
                    selectedKey = form.specialty,
                    onSelect = onSetSpecialty,
                    columns = 2,
                )
            }
        }

        // ─── Block 03 · Acción principal ─────────────────────
        Spacer(Modifier.height(28.dp))
        // Unlocking depends only on a stored specialty, not on project types. If project types are
        // cleared while a specialty remains, this block stays enabled.
        CollapsibleSection(
            stepNumber = "03",
            title = "¿Cuál es tu acción principal?",
            enabled = form.specialty != null,
            collapsedSummary = form.identity?.label,
        ) {
            // Uses the same slug round trip as block 01, but for a single choice. The selected key
            // is null until an identity is set, so no card shows as selected.
            SelectionGrid(
                options = Identity.entries.map {
                    SelectionGridOption(it.slug, it.label, it.description)
                },
                selectedKey = form.identity?.slug,
                onSelect = { slug ->
                    Identity.entries.firstOrNull { it.slug == slug }?.let(onSetIdentity)
                },
                columns = 2,
            )
        }

        // ─── Block 04 · Herramientas ─────────────────────────
        Spacer(Modifier.height(28.dp))
        // For example, three stored tools give "3 herramientas", and an empty list gives null, so
        // no summary is shown when collapsed.
        val summary = when {
            form.tools.isEmpty() -> null
            else -> "${form.tools.size} herramientas"
        }
        CollapsibleSection(
            stepNumber = "04",
            title = "Tus herramientas",
            enabled = form.identity != null,
            collapsedSummary = summary,
        ) {
            if (state.isLoadingTools) {
                SkeletonChipGrid(count = 3, columns = 2, itemHeight = 40.dp)
            } else {
                // Tools are stored as slug strings, so the set and the toggle callback pass
                // straight through without mapping. The cap of three is enforced, if at all,
                // inside SelectionChipGrid.
                SelectionChipGrid(
                    options = state.contextualTools.map { ChipOption(it.slug, it.name) },
                    selectedKeys = form.tools.toSet(),
                    onToggle = onToggleTool,
                    maxSelection = 3,
                    counterLabel = "herramientas",
                )
                Spacer(Modifier.height(8.dp))
                // Appears only after tools have loaded, since it sits in the same branch as the
                // grid. Tapping it only reports the click upward.
                AddCustomToolButton(onClick = onAddCustomToolClick)
            }
        }

        Spacer(Modifier.height(48.dp))
    }
}

/**
 * Modifier order matters here. Clipping comes before clickable, so the press ripple stays inside
 * the pill shape. Padding comes last, so the padded area is both clickable and inside the border.
 */
@Composable
private fun AddCustomToolButton(onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .clip(CircleShape)
            .border(1.dp, Dalbenia.colors.border, CircleShape)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // A 16 dp circle tinted with the brand colour at 12% opacity acts as a badge behind the
        // plus sign.
        Box(
            modifier = Modifier
                .size(16.dp)
                .clip(CircleShape)
                .background(Dalbenia.colors.brandPrimary.copy(alpha = 0.12f)),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = "+",
                color = Dalbenia.colors.brandPrimary,
                style = MaterialTheme.typography.labelMedium.copy(fontSize = 14.sp, fontWeight = FontWeight.Bold),
            )
        }
        Text(
            text = "Agregar otra",
            color = Dalbenia.colors.onSurface,
            style = MaterialTheme.typography.labelMedium.copy(fontSize = 13.sp, fontWeight = FontWeight.Medium),
        )
    }
}
