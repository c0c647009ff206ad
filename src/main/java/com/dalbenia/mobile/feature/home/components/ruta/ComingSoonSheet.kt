/*
 * Shows a modal bottom sheet telling the user that a lesson is not available yet, with a lock
 * badge, a title, a message and a full-width confirm button. The caller controls whether it is
 * shown: the sheet is visible while it is composed. Both the sheet's own dismiss request and the
 * button call onDismiss, and that callback has to remove the sheet from composition. Title and
 * message default to Spanish texts and can be overridden per call.
 */
package com.dalbenia.mobile.feature.home.components.ruta

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.designsystem.DalbeniaSummit

import compose.icons.TablerIcons
import compose.icons.tablericons.Lock

/** Bottom sheet para lecciones que aún no están habilitadas. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ComingSoonSheet(
    onDismiss: () -> Unit,
    title: String = "Próximamente",
    message: String = "Esta lección estará habilitada muy pronto. Termina las lecciones anteriores mientras tanto. 🚀",
) {
    // skipPartiallyExpanded makes the sheet open straight to full height instead of stopping at a
    // half-expanded step first.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Swipe-down, back and taps on the scrim all reach onDismissRequest, so they run the same
    // onDismiss callback as the confirm button.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = DalbeniaSummit.surface,
        dragHandle = { BottomSheetDefaults.DragHandle() },
    ) {
        // navigationBarsPadding keeps the button above the system navigation bar, and the 24dp
        // bottom padding is added on top of that inset.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(start = 24.dp, top = 12.dp, end = 24.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A 56dp rounded tile in the soft primary color centers the 26dp lock icon. The icon
            // is decorative, so its contentDescription is null.
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(DalbeniaSummit.primarySoft),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = TablerIcons.Lock,
                    contentDescription = null,
                    modifier = Modifier.size(26.dp),
                    tint = DalbeniaSummit.primaryStrong,
                )
            }
            // Empty fixed-height boxes act as vertical spacers: 16dp under the badge, 8dp under
            // the title and 22dp above the button.
            Box(Modifier.height(16.dp))
            Text(title, color = DalbeniaSummit.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Box(Modifier.height(8.dp))
            Text(
                message,
                color = DalbeniaSummit.textSecondary,
                fontSize = 14.sp,
                lineHeight = 20.sp,
                textAlign = TextAlign.Center,
            )
            Box(Modifier.height(22.dp))
            // The button is a clickable Text rather than a Button. Text cannot center its label
            // vertically, so the 14dp top padding pushes the 16sp label down inside the 52dp
            // height. Clip comes before background and clickable, so both the fill and the ripple
            // follow the 14dp rounded corners.
            Text(
                "Entendido",
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(DalbeniaSummit.primaryStrong)
                    .clickable(onClick = onDismiss)
                    .padding(top = 14.dp),
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
        }
    }
}
