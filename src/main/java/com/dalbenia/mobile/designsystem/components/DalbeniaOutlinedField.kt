/*
 * Renders a text input with a floating label, an outline coloured by focus, content and error
 * state, an optional error line below it, and, for passwords, an eye button that masks or reveals
 * the text. The public composable derives focus, error and float state from the caller's value,
 * the error and the interaction source's focus flow. It animates the border colour, the label
 * colour and a 0-to-1 float progress toward those states, then turns the progress into a label
 * offset and scale. Password visibility is remembered inside the field and flipped by the private
 * toggle. The caller owns the text, and edits come back only through onValueChange.
 */
package com.dalbenia.mobile.designsystem.components

import solmelia.core.designsystem.generated.resources.Res
import solmelia.core.designsystem.generated.resources.eye_off_outline
import solmelia.core.designsystem.generated.resources.eye_outline
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.lerp
import com.dalbenia.mobile.designsystem.Dalbenia
import org.jetbrains.compose.resources.painterResource

/**
 * Vertical offsets of the label from the top of the field box, applied at draw time: progress 0
 * gives 22dp and progress 1 gives 12dp.
 */
private val LabelPlaceholderY = 22.dp
private val LabelFloatedY = 12.dp
/**
 * The 30dp top padding leaves room above the text for the floated label. The 20dp gap between top
 * and bottom padding also sets the trailing slot's 10dp downward offset.
 */
private val InputTopPadding = 30.dp
private val InputBottomPadding = 10.dp
private val FieldMinHeight = 64.dp
/**
 * One duration shared by the border, label-colour and float animations, so all three move in step.
 */
private const val INPUT_FOCUS_MS = 200
private const val LABEL_FLOATED_SCALE = 0.85f

/**
 * Brand-styled outlined text field with a floating label.
 *  - value present or focused: brand-primary outline, label floated;
 *  - empty + unfocused:        border-coloured outline, label resting inside the field;
 *  - `error != null`:          danger outline, danger label, danger helper text below.
 * Colour and float changes animate over [INPUT_FOCUS_MS] ms.
 *
 * The label floats when the field is focused, holds text, or shows an error (the error
 * colour wins over brand primary). The label's `y` and `scaleX`/`scaleY` are graphicsLayer-driven
 * from a single progress value.
 *
 * Password fields flip the keyboard type and show [PasswordVisibilityToggle] in the trailing slot;
 * non-password fields can pass a custom `trailing` that is rendered in the same slot.
 */
@Composable
fun DalbeniaOutlinedField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    error: String? = null,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    singleLine: Boolean = true,
    isPassword: Boolean = false,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    trailing: (@Composable () -> Unit)? = null,
) {
    // The focus state must come from the same source that is handed to BasicTextField below. A
    // caller-supplied source therefore has to be the one wired to this field, or focus never
    // registers.
    val isFocused by interactionSource.collectIsFocusedAsState()
    val hasError = error != null
    // An error floats the label even when the field is empty and unfocused, so an error label is
    // never drawn at its resting position.
    val isFloated = isFocused || value.isNotEmpty() || hasError

    // Remembered per call site and starting as masked. It is not reset when isPassword or the
    // value changes.
    var passwordVisible by remember { mutableStateOf(false) }
    // Revealing a password falls back to the caller's visualTransformation rather than to no
    // transformation.
    val effectiveTransformation = when {
        isPassword && !passwordVisible -> PasswordVisualTransformation()
        else -> visualTransformation
    }
    // copy keeps the caller's other options, such as imeAction, and overrides only the keyboard
    // type.
    val effectiveKeyboardOptions =
        if (isPassword) keyboardOptions.copy(keyboardType = KeyboardType.Password) else keyboardOptions

    // In password mode the caller's trailing content is ignored, because the toggle takes the
    // slot.
    val effectiveTrailing: @Composable (() -> Unit)? =
        if (isPassword) {
            {
                PasswordVisibilityToggle(
                    visible = passwordVisible,
                    onToggle = { passwordVisible = !passwordVisible },
                )
            }
        } else {
            trailing
        }

    val baseBorder = Dalbenia.colors.border
    val focus = Dalbenia.colors.brandPrimary
    val errorColor = Dalbenia.colors.danger
    val resting = Dalbenia.colors.onSurfaceMuted

    // Precedence is error, then focused or non-empty, then base. For example, focused with an
    // error shows danger, not brand primary.
    val targetBorder = when {
        hasError -> errorColor
        isFocused || value.isNotEmpty() -> focus
        else -> baseBorder
    }
    val animatedBorderColor by animateColorAsState(
        targetValue = targetBorder,
        label = "field-border",
        animationSpec = androidx.compose.animation.core.tween(INPUT_FOCUS_MS),
    )
    // Resolves under the same conditions as the border, because hasError is checked before
    // isFloated. Only the resting colour differs: onSurfaceMuted instead of border.
    val labelColor by animateColorAsState(
        targetValue = when {
            hasError -> errorColor
            isFloated -> focus
            else -> resting
        },
        label = "field-label",
        animationSpec = androidx.compose.animation.core.tween(INPUT_FOCUS_MS),
    )
    val floatProgress by animateFloatAsState(
        targetValue = if (isFloated) 1f else 0f,
        label = "field-float-progress",
        animationSpec = androidx.compose.animation.core.tween(INPUT_FOCUS_MS),
    )

    val fieldShape = RoundedCornerShape(14.dp)

    // Label position/scale derived from the float progress: 0 rests inside, 1 is floated.
    val labelTranslationYDp: Dp = lerp(LabelPlaceholderY, LabelFloatedY, floatProgress)
    // Worked values: at progress 0 the scale is 1, at progress 1 it is 1 − 0.15 = 0.85, and at
    // progress 0.5 it is 0.925. At progress 0.5 the offset is lerp(22dp, 12dp, 0.5) = 17dp.
    val labelScale: Float = 1f - (floatProgress * (1f - LABEL_FLOATED_SCALE))

    Column(
        modifier = modifier.fillMaxWidth(),
    ) {
        // The label is the Box's last child, so it draws over the input row. Clipping to the
        // shared shape before the border keeps content inside the rounded corners.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = FieldMinHeight)
                .clip(fieldShape)
                .border(width = 1.5.dp, color = animatedBorderColor, shape = fieldShape),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The cursor takes the animated border colour, so it turns danger under an error.
                // The text colour stays onSurface whether or not the field is enabled.
                BasicTextField(
                    value = value,
                    onValueChange = onValueChange,
                    enabled = enabled,
                    readOnly = readOnly,
                    singleLine = singleLine,
                    visualTransformation = effectiveTransformation,
                    keyboardOptions = effectiveKeyboardOptions,
                    keyboardActions = keyboardActions,
                    interactionSource = interactionSource,
                    cursorBrush = SolidColor(animatedBorderColor),
                    textStyle = MaterialTheme.typography.bodyLarge.copy(
                        color = Dalbenia.colors.onSurface,
                    ),
                    modifier = Modifier
                        .weight(1f)
                        .padding(
                            start = 16.dp,
                            top = InputTopPadding,
                            end = if (effectiveTrailing == null) 16.dp else 4.dp,
                            bottom = InputBottomPadding,
                        ),
                )
                // With the 30dp top and 10dp bottom padding, the offset works out to 10dp
                // downward. The input's end padding drops to 4dp here because this box adds its
                // own 8dp.
                if (effectiveTrailing != null) {
                    // Offset by half the top/bottom padding difference to line up with the input text.
                    Box(
                        modifier = Modifier
                            .padding(end = 8.dp)
                            .offset(y = (InputTopPadding - InputBottomPadding) / 2),
                    ) {
                        effectiveTrailing()
                    }
                }
            }

            // Laid out at the box's top-start with only start padding. Its vertical position and
            // size come entirely from the graphicsLayer, so floating the label never changes the
            // field's measured height.
            Text(
                text = label,
                modifier = Modifier
                    .padding(start = 16.dp)
                    .graphicsLayer {
                        translationY = labelTranslationYDp.toPx()
                        scaleX = labelScale
                        scaleY = labelScale
                        // Scaling around the top-left corner keeps the shrunken label aligned with
                        // the 16dp start padding instead of pulling it toward its centre.
                        transformOrigin = TransformOrigin(0f, 0f)
                    },
                color = labelColor,
                style = MaterialTheme.typography.bodyLarge,
            )
        }

        // An empty error string still counts as an error: it floats the label, switches to danger
        // colours and adds an empty padded Text here.
        if (error != null) {
            Text(
                text = error,
                modifier = Modifier.padding(start = 12.dp, top = 6.dp),
                color = Dalbenia.colors.danger,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Gives a 40dp circular touch target around a 20dp icon. Clipping before clickable keeps the press
 * indication circular.
 */
@Composable
private fun PasswordVisibilityToggle(
    visible: Boolean,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The icon, description and tint all show the action a tap will perform. While the text is
    // visible the field shows the eye-off icon in brand primary; while masked it shows the plain
    // eye in the muted colour.
    val resource = if (visible) Res.drawable.eye_off_outline else Res.drawable.eye_outline
    val contentDescription = if (visible) "Ocultar contraseña" else "Mostrar contraseña"
    val tint = if (visible) Dalbenia.colors.brandPrimary else Dalbenia.colors.onSurfaceMuted
    Box(
        modifier =
            modifier
                .size(40.dp)
                .clip(CircleShape)
                .clickable(onClick = onToggle),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            painter = painterResource(resource),
            contentDescription = contentDescription,
            modifier = Modifier.size(20.dp),
            tint = tint,
        )
    }
}
