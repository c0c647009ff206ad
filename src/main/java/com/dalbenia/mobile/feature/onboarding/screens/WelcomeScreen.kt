/*
 * Builds the onboarding welcome screen. An orb video, a greeting and a subtitle sit in a weighted,
 * centred column, and the primary call to action, two text links and a skip button are held at the
 * bottom. A single entrance flag from rememberScreenEntrance drives five float animations, and
 * each one is passed to appearOnEntrance so the elements reveal one after another. The four
 * callbacks only reach click handlers, and the screen keeps no state of its own beyond those
 * animations. Private helpers draw the filled pill, the outlined pill and the text links.
 */
package com.dalbenia.mobile.feature.onboarding.screens

import solmelia.core.designsystem.generated.resources.Res
import solmelia.core.designsystem.generated.resources.arrow_right_outline
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.rememberDisplayFontFamily
import com.dalbenia.mobile.designsystem.components.DalbeniaBrandBackdrop
import com.dalbenia.mobile.designsystem.components.appearOnEntrance
import com.dalbenia.mobile.designsystem.components.entranceAnimSpec
import com.dalbenia.mobile.designsystem.components.orb.OrbVideo
import com.dalbenia.mobile.designsystem.components.rememberScreenEntrance
import org.jetbrains.compose.resources.painterResource

/**
 * Pantalla de bienvenida, sin barra superior: orb + saludo personalizado +
 * CTA principal + "saltar por ahora".
 */
@Composable
fun WelcomeScreen(
    firstName: String?,
    onContinue: () -> Unit,
    onExitToHome: () -> Unit,
    onQuick: () -> Unit,
    onCv: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Entrada secuencial: el orb aparece primero como anticipación
    // y el resto del contenido le entra después.
    val entered = rememberScreenEntrance()
    // Each value moves toward 1 once entered becomes true, with entranceAnimSpec arguments rising
    // 80, 200, 300, 420, 520 down the screen. animateFloatAsState starts at its first target, so
    // if entered is already true on first composition every element shows at 1 with no animation.
    val orbA by animateFloatAsState(if (entered) 1f else 0f, entranceAnimSpec(80), label = "welcome-orb")
    val greetingA by animateFloatAsState(if (entered) 1f else 0f, entranceAnimSpec(200), label = "welcome-greeting")
    val subtitleA by animateFloatAsState(if (entered) 1f else 0f, entranceAnimSpec(300), label = "welcome-subtitle")
    // ctaA is shared by the primary button and the links row, so both appear together; skipA
    // drives only the skip button.
    val ctaA by animateFloatAsState(if (entered) 1f else 0f, entranceAnimSpec(420), label = "welcome-cta")
    val skipA by animateFloatAsState(if (entered) 1f else 0f, entranceAnimSpec(520), label = "welcome-skip")

    // Children stack in order: the screen colour is painted first, then the brand backdrop, then
    // the content column on top.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(DalbeniaSummit.bg),
        contentAlignment = Alignment.TopStart,
    ) {
        // Fondo de marca detrás del contenido.
        DalbeniaBrandBackdrop(Modifier.fillMaxSize(), false)

        // The weighted inner column takes all height left after the buttons and links are
        // measured, which pushes those controls to the bottom; the 30 dp horizontal padding bounds
        // every child, including the full-width pills.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 30.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Orb + saludo arriba, CTAs pegados al bottom → weight(1f).
            Column(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Clip after size keeps the video a 226.dp circle. The scrim uses the same
                // DalbeniaSummit.bg as the screen, so its edge matches the surroundings.
                OrbVideo(
                    multiplyColor = DalbeniaSummit.bg,
                    modifier = Modifier
                        .size(226.dp)
                        .clip(CircleShape)
                        .appearOnEntrance(orbA),
                )

                // The 34 dp gap separates the 226 dp orb from the greeting; together with the
                // subtitle they are centred as one block in the weighted space.
                Spacer(Modifier.height(34.dp))

                // A null, empty or blank firstName yields "¡Hola!"; "Ana" yields "¡Hola, Ana!".
                // The name is not trimmed, so " Ana" keeps its leading space after the comma.
                Text(
                    text = "¡Hola${firstName?.takeIf(String::isNotBlank)?.let { ", $it" } ?: ""}!",
                    color = DalbeniaSummit.textPrimary,
                    style = TextStyle(
                        fontFamily = rememberDisplayFontFamily(),
                        fontSize = 34.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = (-1).sp,
                    ),
                    textAlign = TextAlign.Center,
                    modifier = Modifier.appearOnEntrance(greetingA),
                )

                Spacer(Modifier.height(12.dp))

                // The Text colour textSecondary applies to the plain segments, and the two
                // withStyle spans override it with textPrimary in bold; widthIn caps the paragraph
                // at 320 dp so it wraps before reaching the side padding.
                Text(
                    text = buildAnnotatedString {
                        append("En menos de ")
                        // Each withStyle block styles only what is appended inside it, and the
                        // style ends when the block closes.
                        withStyle(SpanStyle(color = DalbeniaSummit.textPrimary, fontWeight = FontWeight.Bold)) {
                            append("1 minuto")
                        }
                        append(" personalizaremos tu experiencia de aprendizaje en ")
                        withStyle(SpanStyle(color = DalbeniaSummit.textPrimary, fontWeight = FontWeight.Bold)) {
                            append("IA aplicada a tu carrera")
                        }
                        append(".")
                    },
                    color = DalbeniaSummit.textSecondary,
                    style = TextStyle(fontSize = 16.5.sp, lineHeight = 25.sp),
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .widthIn(max = 320.dp)
                        .appearOnEntrance(subtitleA),
                )
            }

            // CTAs pegados al fondo con un padding generoso.
            PrimaryPillButton(
                text = "Empezar onboarding",
                onClick = onContinue,
                modifier = Modifier
                    .fillMaxWidth()
                    .appearOnEntrance(ctaA),
            )

            // The other two ways in: the quick form or the CV.
            Row(
                modifier = Modifier.fillMaxWidth().appearOnEntrance(ctaA),
                horizontalArrangement = Arrangement.SpaceEvenly,
            ) {
                // The links are laid out with SpaceEvenly, so the free width is split equally
                // before, between and after them.
                TextLink(text = "Versión rápida", onClick = onQuick)
                TextLink(text = "Subir mi CV", onClick = onCv)
            }

            // The bottom padding sits in the caller modifier, ahead of the 54 dp height and
            // clickable added inside SkipPillButton. The 50 dp gap therefore lies outside the
            // pill's border and touch area.
            SkipPillButton(
                text = "Saltar por ahora",
                onClick = onExitToHome,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 50.dp)
                    .appearOnEntrance(skipA),
            )
        }
    }
}

/**
 * The clip comes before clickable, so the ripple is bounded to a pill shape. The padding comes
 * after clickable, so the touch target includes the 14 by 12 dp margin around the text.
 */
@Composable
private fun TextLink(text: String, onClick: () -> Unit) {
    Text(
        text = text,
        color = DalbeniaSummit.primary,
        style = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.SemiBold),
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
    )
}

// ── CTAs pill ──────────────────────────────────────────────────────────────

@Composable
private fun PrimaryPillButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller modifier comes first, so its fillMaxWidth sets the width while the height is
    // fixed at 54 dp. The shadow is applied before the clip, so it falls outside the pill. The
    // background and ripple come after the clip and stay inside the shape, and
    // RoundedCornerShape(50) means 50 percent, giving fully round ends.
    Box(
        modifier = modifier
            .height(54.dp)
            .shadow(
                elevation = 14.dp,
                shape = RoundedCornerShape(50),
                ambientColor = DalbeniaSummit.primaryStrong,
                spotColor = DalbeniaSummit.primaryStrong,
            )
            .clip(RoundedCornerShape(50))
            .background(DalbeniaSummit.primaryStrong)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // Layout: texto centrado en el botón, punto con flecha al borde derecho.
        Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 22.dp)) {
            // The label is centred across the whole padded width, not the space left of the arrow,
            // so it stays centred in the pill.
            Text(
                text = text,
                color = Color.White,
                style = TextStyle(fontSize = 16.5.sp, fontWeight = FontWeight.Bold),
                modifier = Modifier.align(Alignment.Center),
            )
            // A 26 dp circle at 18 percent white behind the 15 dp arrow, pinned 22 dp from the
            // right edge by the parent padding.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .size(26.dp)
                    .clip(CircleShape)
                    .background(Color.White.copy(alpha = 0.18f)),
                contentAlignment = Alignment.Center,
            ) {
                // The description is null because the arrow is decorative; the button's label text
                // carries the meaning.
                Icon(
                    painter = painterResource(Res.drawable.arrow_right_outline),
                    contentDescription = null,
                    modifier = Modifier.size(15.dp),
                    tint = Color.White,
                )
            }
        }
    }
}

@Composable
private fun SkipPillButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The outlined pill has no fill, so the backdrop shows through. The border uses the same shape
    // as the clip, so the 1.5 dp line follows the clipped edge.
    Box(
        modifier = modifier
            .height(54.dp)
            .clip(RoundedCornerShape(50))
            .border(1.5.dp, DalbeniaSummit.borderStrong, RoundedCornerShape(50))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The Box's contentAlignment centres the label, and the muted textSecondary colour keeps
        // it visually below the primary pill.
        Text(
            text = text,
            color = DalbeniaSummit.textSecondary,
            style = TextStyle(fontSize = 15.5.sp, fontWeight = FontWeight.SemiBold),
        )
    }
}
