package com.dalbenia.mobile.feature.auth.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction

import com.dalbenia.mobile.designsystem.components.DalbeniaOutlinedField

/**
 * Password input of the auth forms: [DalbeniaOutlinedField] in password mode (masked, with its
 * visibility toggle). [onImeAction] runs on the keyboard's action key (else its default action); [focusSource] lets the
 * caller observe focus.
 */
@Composable
fun PasswordField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    error: String? = null,
    imeAction: ImeAction = ImeAction.Done,
    onImeAction: (() -> Unit)? = null,
    enabled: Boolean = true,
    focusSource: MutableInteractionSource = remember { MutableInteractionSource() },
) {
    DalbeniaOutlinedField(
        value = value,
        onValueChange = onValueChange,
        label = label,
        modifier = modifier,
        error = error,
        enabled = enabled,
        isPassword = true,
        keyboardOptions = KeyboardOptions(imeAction = imeAction),
        keyboardActions = KeyboardActions { onImeAction?.invoke() ?: defaultKeyboardAction(imeAction) },
        interactionSource = focusSource,
    )
}
