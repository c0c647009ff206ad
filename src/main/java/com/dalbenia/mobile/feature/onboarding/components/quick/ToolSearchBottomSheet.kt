/*
 * Shows a blurred bottom sheet where the user types a tool name and confirms it with an add button
 * or leaves with a cancel button. The typed text lives in one piece of state held in
 * ToolSearchBottomSheet. That state drives both the field and whether AddButton is enabled. The
 * content lambda of DalbeniaBlurSheet hands in a close callback, which both buttons call. On a
 * confirmed add, the trimmed name goes to onAdd, the text is cleared, and then close is called.
 */
package com.dalbenia.mobile.feature.onboarding.components.quick

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.designsystem.Dalbenia
import com.dalbenia.mobile.designsystem.components.DalbeniaOutlinedField
import com.dalbenia.mobile.designsystem.components.sheet.DalbeniaBlurSheet
import com.dalbenia.mobile.designsystem.modifier.clearFocusOnTap

import dev.chrisbanes.haze.HazeState

/**
 * Add custom tool sheet - enter a name that is not in the list.
 */
@Composable
fun ToolSearchBottomSheet(
    hazeState: HazeState,
    onDismiss: () -> Unit,
    onAdd: (String) -> Unit
) {
    // The text starts empty and is kept across recompositions by remember. Only a successful add
    // clears it; cancelling leaves it as typed.
    val query = remember { mutableStateOf("") }

    // Both buttons call the close passed into the content lambda rather than calling onDismiss
    // directly.
    DalbeniaBlurSheet(
        hazeState = hazeState,
        onDismiss = onDismiss,
        containerColor = Dalbenia.colors.bg
    ) { close ->
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clearFocusOnTap()
                .padding(horizontal = 24.dp, vertical = 8.dp)
        ) {
            Text(
                text = "Agregar herramienta",
                color = Dalbenia.colors.onSurface,
                style = MaterialTheme.typography.titleMedium.copy(
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
            )
            Spacer(Modifier.height(6.dp))
            Text(
                text = "\u00bfUsas algo que no est\u00e1 en la lista? Escr\u00edbelo aqu\u00ed.",
                color = Dalbenia.colors.onSurfaceMuted,
                style = MaterialTheme.typography.bodySmall.copy(fontSize = 13.sp)
            )
            // Spacing between the sub-text and the input.
            Spacer(Modifier.height(20.dp))
            // A controlled field: every edit is written back into query, and the field shows only
            // what query holds.
            DalbeniaOutlinedField(
                value = query.value,
                onValueChange = { query.value = it },
                label = "Nombre de la herramienta"
            )
            Spacer(Modifier.height(20.dp))
            // Whitespace is ignored when deciding if a name is present. For example, "   " trims
            // to "" and disables the button, while "  saw " enables it.
            val canAdd = query.value.trim().isNotEmpty()
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Cancel only calls close and does not touch the typed text.
                CancelButton(onClick = close)
                Spacer(Modifier.width(12.dp))
                AddButton(
                    enabled = canAdd,
                    onClick = {
                        if (canAdd) {
                            // canAdd is checked again inside the click even though a disabled
                            // button ignores clicks. The trimmed value ("  saw " becomes "saw") is
                            // passed on. The text is reset before close runs.
                            onAdd(query.value.trim())
                            query.value = ""
                            close()
                        }
                    }
                )
            }
            Spacer(Modifier.height(8.dp))
        }
    }
}

@Composable
private fun CancelButton(onClick: () -> Unit) {
    // Clipping comes before clickable, so the touch feedback is circular. Padding comes after it,
    // so the padded area is part of the tap target.
    Box(
        modifier = Modifier
            .clip(CircleShape)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp)
    ) {
        Text(
            text = "Cancelar",
            color = Dalbenia.colors.onSurfaceMuted,
            style = MaterialTheme.typography.labelLarge.copy(
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
        )
    }
}

@Composable
private fun AddButton(enabled: Boolean, onClick: () -> Unit) {
    // The background is the only visual sign of the disabled state; the label stays white in both
    // states.
    val bg = if (enabled) Dalbenia.colors.brandPrimary else Dalbenia.colors.surfaceActive
    // With enabled set to false, clickable ignores taps, so onClick cannot fire while the name is
    // blank.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(bg)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 18.dp, vertical = 10.dp)
    ) {
        Text(
            text = "Agregar",
            color = Color.White,
            style = MaterialTheme.typography.labelLarge.copy(
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold
            )
        )
    }
}
