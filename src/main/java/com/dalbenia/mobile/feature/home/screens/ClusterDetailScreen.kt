/*
 * Renders the detail page of a session from a `SummitBlockDetail` passed in by the caller, so the
 * screen loads nothing itself. While `detail` is null it shows only a loading skeleton (when
 * `loading` is true) and a back button. Once `detail` is present it shows a scrolling list: a
 * header, an optional description card and one collapsible card per module, with a fixed start bar
 * underneath. `ClusterDetailScreen` owns all interaction state: which module is expanded (at most
 * one) and three flags for bottom sheets, which are raised through callbacks passed down via
 * `ModuleRow` to the lesson list. The screen is left only through `onBack`, `onOpenQuiz` and
 * `onOpenLesson`, and `LocalUiScale` multiplies most text sizes and a few icon sizes.
 */
package com.dalbenia.mobile.feature.home.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.designsystem.rememberDisplayFontFamily
import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.LocalUiScale
import com.dalbenia.mobile.designsystem.components.DalbeniaBrandBackdrop
import com.dalbenia.mobile.designsystem.modifier.summitCard
import com.dalbenia.mobile.domain.model.SummitBlockDetail
import com.dalbenia.mobile.domain.model.SummitLesson
import com.dalbenia.mobile.domain.model.SummitModule

import compose.icons.TablerIcons
import compose.icons.tablericons.Check
import compose.icons.tablericons.ChevronDown
import compose.icons.tablericons.ChevronLeft
import compose.icons.tablericons.PlayerPlay

/**
 * `Lime` and `LimeInk` are the background and text colours of a pending quiz button in
 * `QuizButton`.
 */
private val Lime = Color(0xFFA3E635)
private val LimeInk = Color(0xFF1A2E05)
private val Live = Color(0xFFE5484D)
/**
 * `DoneGreen` marks answered modules (chip number and check seal); `DoneGreenSoft` is the same hue
 * at 14% alpha, used behind the chip and behind an answered quiz button.
 */
private val DoneGreen = Color(0xFF1F9D57)
private val DoneGreenSoft = Color(0xFF1F9D57).copy(alpha = 0.14f)

/**
 * Detalle de una sesión (Cluster).
 *
 * Título + descripción general + lista de módulos como filas colapsables que revelan sus
 * lecciones. Recibe el detalle por parámetro para que la pantalla quede pura.
 */
@Composable
fun ClusterDetailScreen(
    detail: SummitBlockDetail?,
    loading: Boolean,
    courseAccess: Boolean,
    onBack: () -> Unit,
    onOpenQuiz: (SummitModule) -> Unit,
    onOpenLesson: (SummitLesson) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Insets are read as Dp and passed down: the status bar height pushes the list, skeleton and
    // back button below the system bar, while the navigation bar height is only used inside
    // `EmpezarBar`.
    val statusBarPadding = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    val navBarPadding = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    // `s` multiplies the title and description font sizes below; spacings and letter spacing are
    // not scaled.
    val s = LocalUiScale.current

    // Children of this `Box` are stacked in call order, so the backdrop is at the back and
    // everything composed after it draws over it.
    Box(modifier = modifier.fillMaxSize().background(DalbeniaSummit.bg)) {
        DalbeniaBrandBackdrop(Modifier.fillMaxSize())
        when {
            // With `detail` null and `loading` false, nothing but the backdrop and the back button
            // is shown, so the user can still leave the screen.
            detail == null -> {
                // Sin bloque aún: solo mostramos el skeleton de la lista (sin header/descripción,
                // que no tenemos) + el botón volver por encima. En cuanto `detail` llega, el
                // branch de abajo lo reemplaza con el contenido real.
                if (loading) DetailSkeleton(statusBarPadding)
                // Composed after the skeleton so it draws above it and stays tappable; it sits 8dp
                // below the status bar inset.
                BackButton(onBack, Modifier.padding(start = 16.dp, top = statusBarPadding + 8.dp))
            }
            else -> {
                // Accordion: un módulo expandido a la vez (-1 = todos cerrados).
                val openIndex = remember { androidx.compose.runtime.mutableIntStateOf(0) }
                // "Próximamente" al tocar una clase bloqueada.
                var showComingSoonSheet by remember { mutableStateOf(false) }
                // Sheet "Muy pronto" para una clase cuyo video aún no está publicado.
                var showVideoComingSoon by remember { mutableStateOf(false) }
                // Paywall VIP al tocar una clase VIP sin acceso.
                var showVipPaywall by remember { mutableStateOf(false) }
                // "Empezar" lleva al primer módulo con cuestionario sin responder; si todos están
                // respondidos, al primero con cuestionario.
                val firstUnanswered = remember(detail) {
                    // Two passes over the modules: first a module with a question that is still
                    // unanswered, otherwise any module with a question. Example: [A without
                    // question, B answered, C unanswered] gives C; if C were also answered it
                    // gives B; with no questions at all the result is null and no start bar is
                    // shown. It is recomputed only when `detail` changes.
                    detail.modules.firstOrNull { it.question != null && !it.answered }
                        ?: detail.modules.firstOrNull { it.question != null }
                }
                // Fila inferior fija (barra "Empezar"): la lista de módulos scrollea por encima
                // y el botón queda siempre visible al fondo.
                Column(
                    modifier = Modifier.fillMaxSize(),
                ) {
                    // Contenido scrolleable: header + descripción + módulos.
                    LazyColumn(
                        modifier = Modifier.weight(1f).fillMaxWidth(),
                        contentPadding = PaddingValues(
                            start = 16.dp,
                            end = 16.dp,
                            top = 12.dp + statusBarPadding,
                            bottom = 24.dp,
                        ),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // The header is one lazy item with a fixed key, so it scrolls away with
                        // the modules instead of staying pinned.
                        item(key = "header") {
                            Column {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    BackButton(onBack)
                                    Spacer(Modifier.width(12.dp))
                                    // The weighted column lets a long title wrap in the width left
                                    // after the 38dp back button and 12dp gap.
                                    Column(Modifier.weight(1f)) {
                                        // Títulos de sesión con la fuente display.
                                        Text(
                                            text = detail.title,
                                            color = DalbeniaSummit.textPrimary,
                                            fontSize = 25.5.sp * s,
                                            lineHeight = 29.sp * s,
                                            fontWeight = FontWeight.Bold,
                                            fontFamily = rememberDisplayFontFamily(),
                                            letterSpacing = (-0.4).sp,
                                        )
                                    }
                                }
                                // Descripción general (si la sesión trae una), en tarjeta.
                                if (detail.generalDescription.isNotBlank()) {
                                    // The spacer exists only together with the description, so a
                                    // blank description leaves no gap before the section label.
                                    Spacer(Modifier.height(16.dp))
                                    // `summitCard` comes before `padding`, so the card fills the
                                    // full width and the 16dp inset lies inside it.
                                    Box(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .summitCard(
                                                shape = androidx.compose.foundation.shape.RoundedCornerShape(16.dp),
                                            )
                                            .padding(16.dp),
                                    ) {
                                        Text(
                                            text = detail.generalDescription,
                                            color = DalbeniaSummit.textSecondary,
                                            fontSize = 15.sp * s,
                                            lineHeight = 22.sp * s,
                                        )
                                    }
                                }
                                // Etiqueta de sección pequeña en el color primario con interletrado grande.
                                Spacer(Modifier.height(18.dp))
                                // Unlike the title, this label's size is not multiplied by `s`, so
                                // it stays 10sp at any UI scale.
                                Text(
                                    text = "MÓDULOS DE LA SESIÓN",
                                    color = DalbeniaSummit.primary,
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight.Bold,
                                    letterSpacing = 1.8.sp,
                                )
                            }
                        }
                        // Rows are keyed by module id, so ids must be unique and must differ from
                        // the header key, since Compose rejects duplicate lazy keys. The open
                        // module is tracked by position: `openIndex` starts at 0, so the first
                        // module opens initially, and a tap toggles it (open 0, tap 2 → 2, tap 2
                        // again → -1, all closed). Because it is positional, reordered modules
                        // keep the same position open. It is remembered inside this branch, so it
                        // returns to 0 if `detail` goes null and comes back.
                        itemsIndexed(
                            items = detail.modules,
                            key = { _, m -> m.id },
                        ) { index, m ->
                            ModuleRow(
                                module = m,
                                number = index + 1,
                                isFirstModule = index == 0,
                                courseAccess = courseAccess,
                                open = openIndex.value == index,
                                onToggle = { openIndex.value = if (openIndex.value == index) -1 else index },
                                onQuiz = { onOpenQuiz(m) },
                                onOpenLesson = onOpenLesson,
                                // Clase con video aún sin publicar → "Muy pronto".
                                onLockedPartial = { showVideoComingSoon = true },
                                // Clase bloqueada → "Próximamente".
                                onLockedSoon = { showComingSoonSheet = true },
                                // Clase VIP sin acceso → paywall.
                                onLockedVip = { showVipPaywall = true },
                            )
                        }
                    }
                    // Barra "Empezar": solo si hay un módulo con cuestionario.
                    firstUnanswered?.let { moduloEmpezar ->
                        EmpezarBar(
                            navBarPadding = navBarPadding,
                            onClick = { onOpenQuiz(moduloEmpezar) },
                        )
                    }
                }
                // Each sheet is composed only while its flag is true, and its `onDismiss` clears
                // that flag so it leaves on the next recomposition.
                if (showComingSoonSheet) com.dalbenia.mobile.feature.home.components.ruta.ComingSoonSheet(
                    onDismiss = { showComingSoonSheet = false },
                )
                // Same sheet composable as above, but given its own title and message about a
                // video, and driven by a separate flag.
                if (showVideoComingSoon) com.dalbenia.mobile.feature.home.components.ruta.ComingSoonSheet(
                    onDismiss = { showVideoComingSoon = false },
                    title = "¡Muy pronto! 🎬",
                    message = "Este video estará disponible muy pronto. Estamos afinando los últimos " +
                        "detalles para ti. ¡Gracias por tu paciencia! 🚀",
                )
                // The paywall has its own flag, so it opens and closes independently of the two
                // coming-soon sheets.
                if (showVipPaywall) com.dalbenia.mobile.feature.home.components.ruta.VipPaywallSheet(
                    onDismiss = { showVipPaywall = false },
                )
            }
        }
    }
}

/**
 * Square back button used both over the skeleton and inside the list header.
 */
@Composable
private fun BackButton(onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The caller's modifier comes first, so its padding lands outside the card. `size` precedes
    // `clickable`, so the whole 38dp square is the touch target, not just the 20dp icon.
    Box(
        modifier = modifier
            .size(38.dp)
            .summitCard(shape = RoundedCornerShape(12.dp))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The content description gives screen readers a label, since the button shows no text.
        Icon(
            imageVector = TablerIcons.ChevronLeft,
            contentDescription = "Volver",
            tint = DalbeniaSummit.textSecondary,
            modifier = Modifier.size(20.dp),
        )
    }
}

/**
 * Módulo del acordeón: chip con el número, título y chevron; abierto muestra la descripción,
 * el botón del cuestionario y la lista de lecciones.
 */
@Composable
internal fun ModuleRow(
    module: SummitModule,
    number: Int,
    isFirstModule: Boolean,
    courseAccess: Boolean,
    open: Boolean,
    onToggle: () -> Unit,
    onQuiz: () -> Unit,
    onOpenLesson: (SummitLesson) -> Unit,
    onLockedPartial: () -> Unit,
    onLockedSoon: () -> Unit,
    onLockedVip: () -> Unit,
) {
    val s = LocalUiScale.current
    // `answered` drives the chip colours, the check seal and the quiz button's state.
    val answered = module.answered
    // Animates between 0° and 180° whenever `open` flips, so the chevron points up while the card
    // is expanded.
    val chevronRotation by animateFloatAsState(targetValue = if (open) 180f else 0f, label = "chevron")

    // The whole card, header and expanded body alike, toggles on tap. `QuizButton` has its own
    // `clickable`, which takes taps on it, so those open the quiz instead of collapsing the card.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .summitCard(shape = androidx.compose.foundation.shape.RoundedCornerShape(16.dp))
            .clickable(onClick = onToggle),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 13.dp, vertical = 13.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // This box overlays the seal on the chip and positions it at the chip's bottom-end
            // corner.
            Box(contentAlignment = Alignment.Center) {
                // Chip con el número del módulo; verde cuando su cuestionario ya está respondido.
                Box(
                    modifier = Modifier
                        .size(32.dp * s)
                        .clip(RoundedCornerShape(9.dp))
                        .background(if (answered) DoneGreenSoft else DalbeniaSummit.primary.copy(alpha = 0.10f)),
                    contentAlignment = Alignment.Center,
                ) {
                    // `padStart` pads 1–9 to two digits (1 → "01"); 10 and above are shown
                    // unchanged, e.g. 12 → "12", 100 → "100".
                    Text(
                        text = number.toString().padStart(2, '0'),
                        color = if (answered) DoneGreen else DalbeniaSummit.primary,
                        fontSize = 13.sp * s,
                        fontWeight = FontWeight.Bold,
                    )
                }
                // Sello con check en la esquina inferior derecha del chip.
                if (answered) {
                    // The seal is a fixed 15dp while the chip scales with `s`, so at larger scales
                    // it covers less of the chip. The border in the surface colour sets it apart
                    // from the chip.
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .size(15.dp)
                            .clip(CircleShape)
                            .background(DoneGreen)
                            .border(2.dp, DalbeniaSummit.surface, CircleShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            imageVector = TablerIcons.Check,
                            contentDescription = null,
                            tint = Color.White,
                            modifier = Modifier.size(8.dp),
                        )
                    }
                }
            }
            Spacer(Modifier.width(12.dp))
            // `weight(1f)` gives the title the width left after the chip and chevron, so long
            // titles wrap rather than push the chevron out.
            Text(
                text = module.title,
                modifier = Modifier.weight(1f),
                color = DalbeniaSummit.textPrimary,
                fontSize = 16.5.sp * s,
                lineHeight = 21.sp * s,
                fontWeight = FontWeight.Bold,
                letterSpacing = (-0.2).sp,
            )
            Spacer(Modifier.width(8.dp))
            // Chevron: indicador de plegado, no interactivo (el clic lo recibe la tarjeta).
            Icon(
                imageVector = TablerIcons.ChevronDown,
                contentDescription = null,
                tint = DalbeniaSummit.textFaint,
                modifier = Modifier.size(20.dp).graphicsLayer { rotationZ = chevronRotation },
            )
        }

        // The body expands and fades in, then shrinks and fades out, and leaves composition once
        // the exit finishes. Only one row is open at a time, because the caller passes `open` true
        // only for `openIndex`.
        AnimatedVisibility(
            visible = open,
            enter = expandVertically() + fadeIn(),
            exit = shrinkVertically() + fadeOut(),
        ) {
            // The 14dp bottom padding belongs to the body, so a collapsed card keeps only the
            // header's 13dp padding. Lessons below take a 13dp start inset instead of the 55dp
            // used for the description and quiz, and receive `isFirstModule`, `courseAccess` and
            // the three lock callbacks unchanged.
            Column(modifier = Modifier.padding(bottom = 14.dp)) {
                // Descripción + botón del cuestionario, alineados con el título.
                Column(modifier = Modifier.padding(start = 55.dp, end = 14.dp)) {
                    // A blank description is skipped together with its 12dp spacer, so the quiz
                    // button then sits at the top of the body.
                    if (module.description.isNotBlank()) {
                        Text(
                            text = module.description,
                            color = DalbeniaSummit.textSecondary,
                            fontSize = 14.5.sp * s,
                            lineHeight = 21.sp * s,
                        )
                        Spacer(Modifier.height(12.dp))
                    }
                    if (module.question != null) {
                        // Modules without a question get no quiz button, and `firstUnanswered`
                        // never selects them for the start bar either.
                        QuizButton(answered = answered, onClick = onQuiz)
                    }
                }
                // Lecciones del módulo.
                com.dalbenia.mobile.feature.home.components.ruta.ModuleLessonList(
                    module.lessons,
                    isFirstModule,
                    courseAccess,
                    onOpenLesson,
                    onLockedPartial,
                    onLockedSoon,
                    onLockedVip,
                    Modifier.padding(start = 13.dp, end = 14.dp),
                )
            }
        }
    }
}

/** Botón del cuestionario de un módulo: lima cuando está pendiente, verde cuando ya se respondió. */
@Composable
private fun QuizButton(answered: Boolean, onClick: () -> Unit) {
    val s = LocalUiScale.current
    // The clip comes before `background` and `clickable`, so both the fill and the press ripple
    // follow the 11dp corners. Padding comes last, so the whole pill, including its inset, is
    // clickable.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(11.dp))
            .background(if (answered) DoneGreenSoft else Lime)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The check icon appears only when answered; the pending state is text alone on lime.
        if (answered) {
            Icon(TablerIcons.Check, null, tint = Color(0xFF1D7A4D), modifier = Modifier.size(14.dp))
        }
        // When answered, the icon and text share the same darker green literal instead of
        // `DoneGreen`; when pending, the text uses `LimeInk` on `Lime`.
        Text(
            text = if (answered) "COMPLETADO" else "COMPLETAR CUESTIONARIO",
            color = if (answered) Color(0xFF1D7A4D) else LimeInk,
            fontSize = 11.5.sp * s,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.5.sp,
        )
    }
}

/**
 * Barra "Empezar" fija al fondo, sobre fondo sólido (la lista se desliza por encima).
 */
@Composable
private fun EmpezarBar(
    navBarPadding: Dp,
    onClick: () -> Unit,
) {
    val s = LocalUiScale.current
    // The solid background plus padding covers the navigation bar area; e.g. with a 48dp
    // navigation bar the bottom padding is 62dp. Being placed after the weighted `LazyColumn`,
    // this bar is measured first and the list gets the remaining height.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            // Fondo sólido + padding sobre la barra de navegación.
            .background(DalbeniaSummit.bg)
            .padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 14.dp + navBarPadding),
    ) {
        // `shadow` precedes `clip`, so the shadow is drawn outside the rounded shape instead of
        // being cut off. `clip` precedes `background` and `clickable`, which keeps the fill and
        // the ripple rounded.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(54.dp)
                .shadow(
                    elevation = 14.dp,
                    shape = RoundedCornerShape(16.dp),
                    spotColor = DalbeniaSummit.primaryStrong,
                )
                .clip(RoundedCornerShape(16.dp))
                .background(DalbeniaSummit.primaryStrong)
                .clickable(onClick = onClick),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
        ) {
            // The icon and text scale with `s` while the bar height stays fixed at 54dp, so large
            // scales leave less vertical room inside it.
            Icon(
                imageVector = TablerIcons.PlayerPlay,
                contentDescription = null,
                tint = Color.White,
                modifier = Modifier.size(19.dp * s),
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = "Empezar",
                color = Color.White,
                fontSize = 17.sp * s,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/** Esqueleto de la lista de módulos en la vista detalle (header falso + N tarjetas). */
@Composable
private fun DetailSkeleton(statusBarPadding: Dp) {
    // All shimmer placeholders below are composed inside `ProvideShimmer`. The layout is a plain,
    // non-scrolling `Column`.
    com.dalbenia.mobile.feature.home.components.loading.ProvideShimmer {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 16.dp, end = 16.dp, top = 12.dp + statusBarPadding),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Reserves room for the back button, which the caller draws separately on top of this
            // skeleton.
            Spacer(Modifier.height(44.dp)) // espacio del botón volver
            // Placeholders for the real header: a 220×24dp title bar followed by an 80dp-tall
            // description block.
            com.dalbenia.mobile.feature.home.components.loading.ShimmerBox(
                Modifier.width(220.dp).height(24.dp),
                RoundedCornerShape(8.dp),
            )
            com.dalbenia.mobile.feature.home.components.loading.ShimmerBox(
                Modifier.fillMaxWidth().height(80.dp),
                RoundedCornerShape(16.dp),
            )
            // Always four placeholder cards, whatever number of modules later arrives, each
            // holding one full-width 18dp bar.
            repeat(4) {
                com.dalbenia.mobile.feature.home.components.loading.SkeletonCard(
                    Modifier,
                    RoundedCornerShape(16.dp),
                    14.dp,
                ) {
                    com.dalbenia.mobile.feature.home.components.loading.ShimmerBox(
                        Modifier.fillMaxWidth().height(18.dp),
                        RoundedCornerShape(6.dp),
                    )
                }
            }
        }
    }
}
