/*
 * Renders the CV upload step and turns its actions into flow intents: a picked document becomes
 * `FileSelected` and the drop zone's remove action becomes `RemoveFile`. The zone shows
 * `state.pickedFile` and the text under it shows `state.uploadError`, so accepting or refusing a
 * file is decided where those intents are reduced.
 */
package com.dalbenia.mobile.feature.onboarding.screens.cv

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalbenia.mobile.designsystem.Dalbenia
import com.dalbenia.mobile.feature.onboarding.components.cv.CvDropZone
import com.dalbenia.mobile.feature.onboarding.platform.rememberCvFilePicker
import com.dalbenia.mobile.feature.onboarding.state.cv.CvFlowIntent
import com.dalbenia.mobile.feature.onboarding.state.cv.CvFlowUiState

/** First CV step: the drop zone opens the document picker; a refused file shows why below it. */
@Composable
fun CvUploadStep(
    state: CvFlowUiState,
    onIntent: (CvFlowIntent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // `pick` opens the document picker. A cancelled pick sends no intent, and a chosen file is
    // already fully read into memory when `FileSelected` is sent.
    val pick = rememberCvFilePicker { onIntent(CvFlowIntent.FileSelected(it)) }
    // The column has no arrangement, so all vertical gaps come from the explicit spacers below.
    Column(modifier.fillMaxSize().padding(horizontal = 24.dp)) {
        Text(
            "Sube tu CV",
            color = Dalbenia.colors.onSurface,
            style = TextStyle(fontSize = 26.sp, fontWeight = FontWeight.Bold, letterSpacing = (-0.4).sp),
        )
        Spacer(Modifier.height(6.dp))
        Text(
            "Leemos tu experiencia y tus herramientas para armar tu perfil.",
            color = Dalbenia.colors.onSurfaceMuted,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(28.dp))
        CvDropZone(
            pickedFile = state.pickedFile,
            onPick = pick,
            onRemove = { onIntent(CvFlowIntent.RemoveFile) },
        )
        // Only a non-null error adds the 8 dp gap and the 12 sp line in the danger color. A null
        // error leaves nothing below the drop zone.
        state.uploadError?.let {
            Spacer(Modifier.height(8.dp))
            Text(it, color = Dalbenia.colors.danger, style = MaterialTheme.typography.bodySmall.copy(fontSize = 12.sp))
        }
    }
}
