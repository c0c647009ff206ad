/*
 * Draws a six-cell one-time code entry in which the cells only picture the `code` string, while a
 * transparent BasicTextField stretched over them takes the actual input. The caller owns the
 * state: each edit reaches onCodeChange already stripped to digits and capped at six, and returns
 * as `code`. onSubmit runs when `code` reaches six characters or the keyboard's Done action fires.
 * Focus is requested once on first composition so the keyboard opens at once.
 */
package com.dalbenia.mobile.feature.auth.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.designsystem.Dalbenia

/** 6-digit OTP entered through a single invisible BasicTextField. */
@Composable
fun OtpInputField(
    code: String,
    onCodeChange: (String) -> Unit,
    onSubmit: () -> Unit,
    modifier: Modifier = Modifier,
    error: String? = null,
    enabled: Boolean = true,
) {
    // remember keeps one FocusRequester across recompositions, and the Unit-keyed effect runs only
    // on first composition, so focus is not re-grabbed on every keystroke.
    val requester = remember { FocusRequester() }
    LaunchedEffect(Unit) { requester.requestFocus() }
    // Keyed on code, so this re-runs after each change and submits only once the sixth digit
    // arrives.
    LaunchedEffect(code) { if (code.length == 6) onSubmit() }

    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Cells come purely from code: for "123", cells 0 to 2 show digits, cell 3 is the
            // cursor and cells 4 and 5 are blank; at six digits no cell is the cursor.
            repeat(6) { i ->
                val digit = code.getOrNull(i)?.toString().orEmpty()
                val isCursor = i == code.length
                // An error outranks the cursor and filled states, so every cell shows the error
                // colour.
                val borderColor = when {
                    error != null -> MaterialTheme.colorScheme.error
                    isCursor -> Dalbenia.colors.brandPrimary
                    digit.isNotEmpty() -> Dalbenia.colors.brandPrimary.copy(alpha = 0.5f)
                    else -> Dalbenia.colors.border
                }
                Box(
                    modifier = Modifier
                        .size(width = 44.dp, height = 56.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .border(1.5.dp, borderColor, RoundedCornerShape(10.dp))
                        .background(Dalbenia.colors.surface),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = digit,
                        style = MaterialTheme.typography.headlineSmall.copy(
                            fontSize = 22.sp, fontWeight = FontWeight.SemiBold,
                        ),
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
        // Declared after the Row, so it sits on top and receives taps anywhere over the cells. Its
        // text and cursor are transparent, leaving only the cells visible. Pasting "12-34 5678"
        // yields "123456".
        BasicTextField(
            value = code,
            onValueChange = { input -> onCodeChange(input.filter(Char::isDigit).take(6)) },
            modifier = Modifier.matchParentSize().focusRequester(requester),
            enabled = enabled,
            textStyle = TextStyle(color = Color.Transparent),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.NumberPassword,
                imeAction = ImeAction.Done,
            ),
            keyboardActions = KeyboardActions(onDone = { onSubmit() }),
            singleLine = true,
            cursorBrush = SolidColor(Color.Transparent),
        )
    }
}
