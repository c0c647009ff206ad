package com.dalbenia.mobile.feature.auth.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.dalbenia.mobile.designsystem.Dalbenia
import com.dalbenia.mobile.designsystem.components.DalbeniaOutlinedField
import org.jetbrains.compose.resources.painterResource
import solmelia.core.designsystem.generated.resources.Res
import solmelia.core.designsystem.generated.resources.x_outline

/**
 * Champ de formulaire unifié pour Login + Register.
 *
 * Emballe [DalbeniaOutlinedField] avec une API enrichie pour les écrans d'auth.
 *
 * - [keyboardType] : Email → autocapitalize désactivé + KeyboardType.Email
 * - [imeAction] + [onImeAction] : déclenche onImeAction sur Done / Next / Search / Send
 * - [readOnly] : pour les champs en lecture seule
 * - [placeholder] : n'est pas transmis au champ
 * - [showClearButton] : une croix qui vide le champ quand il a du texte
 */
@Composable
fun FormInputField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    error: String? = null,
    keyboardType: KeyboardType = KeyboardType.Text,
    imeAction: ImeAction = ImeAction.Next,
    onImeAction: (() -> Unit)? = null,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    singleLine: Boolean = true,
    showClearButton: Boolean = false,
) {
    // Only Email turns off auto-capitalization; every other keyboard type gets Sentences. Done,
    // Next, Search and Send all call the same onImeAction, and each handler is remembered keyed on
    // it and the action, so a new lambda is built only when one of them changes. When onImeAction
    // is null, those keys keep their default action (Next moves focus to the next field).
    DalbeniaOutlinedField(
        value = value,
        onValueChange = onValueChange,
        label = label,
        modifier = modifier,
        error = error,
        enabled = enabled,
        readOnly = readOnly,
        singleLine = singleLine,
        keyboardOptions = KeyboardOptions(
            capitalization = if (keyboardType == KeyboardType.Email) KeyboardCapitalization.None
                             else KeyboardCapitalization.Sentences,
            keyboardType = keyboardType,
            imeAction = imeAction,
        ),
        keyboardActions = KeyboardActions(
            onDone = remember<KeyboardActionScope.() -> Unit>(onImeAction, imeAction) { { onImeAction?.invoke() ?: defaultKeyboardAction(imeAction) } },
            onNext = remember<KeyboardActionScope.() -> Unit>(onImeAction, imeAction) { { onImeAction?.invoke() ?: defaultKeyboardAction(imeAction) } },
            onSearch = remember<KeyboardActionScope.() -> Unit>(onImeAction, imeAction) { { onImeAction?.invoke() ?: defaultKeyboardAction(imeAction) } },
            onSend = remember<KeyboardActionScope.() -> Unit>(onImeAction, imeAction) { { onImeAction?.invoke() ?: defaultKeyboardAction(imeAction) } },
        ),
        trailing = if (showClearButton && value.isNotEmpty()) {
            {
                Icon(
                    painter = painterResource(Res.drawable.x_outline),
                    contentDescription = "Borrar",
                    modifier = Modifier.size(40.dp).clip(CircleShape).clickable { onValueChange("") }.padding(10.dp),
                    tint = Dalbenia.colors.onSurfaceMuted,
                )
            }
        } else {
            null
        },
    )
}
