/*
 * Renders the assistant chat screen: a message transcript or an intro hero, a floating header, a
 * bottom prompt composer and a voice-mode layer that cross-fades over the chat. The caller owns
 * all data through ChatUiState, PlaybackUi and VoiceSessionUi and receives every user action
 * through callbacks, so these composables hold only local UI state. That local state covers
 * composer focus, the composer's measured height, the voice transition progress and the timestamp
 * reveal offset. ChatScreen measures insets and the composer, then passes the padding down to
 * MessageList. MessageList runs the auto-scroll, focus-scroll and playback follow-scroll effects
 * on a LazyListState that ChatScreen shares with the jump-to-bottom button.
 */
package com.dalbenia.mobile.feature.home.assistant

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.exclude
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.dalbenia.mobile.designsystem.components.orb.VoiceOrb
import com.dalbenia.mobile.domain.repository.VoiceStatus
import com.dalbenia.mobile.feature.home.assistant.state.ChatUiState
import com.dalbenia.mobile.feature.home.assistant.state.PlaybackUi
import com.dalbenia.mobile.feature.home.assistant.state.VoiceProfile
import com.dalbenia.mobile.feature.home.assistant.state.VoiceSessionUi
import compose.icons.TablerIcons
import compose.icons.tablericons.ChevronDown
import compose.icons.tablericons.ChevronLeft
import compose.icons.tablericons.InfoCircle
import compose.icons.tablericons.Menu2
import dev.chrisbanes.haze.HazeState
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlin.math.roundToInt
import kotlin.time.Instant

// Scroll offset large enough to land on the end of the last item.
private const val BOTTOM_ANCHOR = 100_000

/**
 * Stacks the layers back to front: aurora background, then chat content, voice gradient, orb, top
 * dissolve, header, voice info button and bottom controls. The voice transition drives all of them
 * from one animated voiceProgress value. Focus is tracked locally and pushed into PromptComposer
 * through requestFocus, while the composer reports changes back through onFocusChange.
 */
@OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
@Composable
fun ChatScreen(
    state: ChatUiState,
    playback: PlaybackUi,
    onInputChange: (String) -> Unit,
    onSend: () -> Unit,
    onSuggestion: (String) -> Unit,
    onClearChat: () -> Unit,
    onOpenSheet: () -> Unit,
    onStar: () -> Unit,
    onDelete: () -> Unit,
    onRate: (Long, Int) -> Unit,
    onPlay: (Long) -> Unit = {},
    onMicTap: () -> Unit = {},
    onWaveTap: () -> Unit = {},
    onPlusTap: () -> Unit = {},
    onCancelDictation: () -> Unit = {},
    onConfirmDictation: () -> Unit = {},
    onHeaderDrag: (Float) -> Unit = {},
    onHeaderDragEnd: (Float) -> Unit = {},
    aboutOpen: Boolean = false,
    onOpenAbout: () -> Unit = {},
    onCloseAbout: () -> Unit = {},
    voice: VoiceSessionUi = VoiceSessionUi(),
    voiceUiActive: Boolean = false,
    onVoiceClose: () -> Unit = {},
    onVoiceProfile: (VoiceProfile) -> Unit = {},
    onVoiceSettings: () -> Unit = {},
    onMicMuteToggle: (Boolean) -> Unit = {},
    onVoiceInfo: () -> Unit = {},
    hideOverlays: Boolean = false,
    hazeState: HazeState,
    visible: Boolean = true,
    modifier: Modifier = Modifier,
) {
    // Blank input, such as spaces only, counts as no input, so the background stays inactive.
    val hasInput = state.input.isNotBlank()
    // Single source of focus for the composer: taps on empty space, hidden overlays and voice mode
    // clear it, and PromptComposer writes its own focus changes back here.
    var focused by remember { mutableStateOf(false) }
    // Focus the composer once the intro is ready.
    LaunchedEffect(visible && state.ready && !aboutOpen) {
        // The effect is keyed on the combined condition, so it reruns only when that condition
        // flips. Focus is then set to match it: focus is requested when the screen becomes visible
        // and ready with About closed, and cleared when that stops being true.
        focused = visible && state.ready && !aboutOpen
    }
    // Remembers whether the composer was focused when overlays were hidden, so focus can be
    // restored afterwards.
    var wasFocused by remember { mutableStateOf(false) }
    LaunchedEffect(hideOverlays) {
        if (hideOverlays) {
            // Focus is saved before it is cleared; swapping these two lines would always save
            // false.
            wasFocused = focused
            focused = false
        } else if (wasFocused) {
            // Focus is restored only if it was held at hide time, and the flag is reset so a later
            // show does not refocus by itself.
            focused = true
            wasFocused = false
        }
    }

    val listState = rememberLazyListState()
    // True when the list cannot scroll further down, meaning the newest item is fully in view.
    // derivedStateOf limits recomposition to changes of this boolean rather than every scroll
    // frame.
    val atBottom by remember {
        derivedStateOf { !listState.canScrollForward } // at the newest message
    }

    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    // Height of the floating header: status bar plus the button row.
    val topInset = WindowInsets.statusBars.asPaddingValues().calculateTopPadding() + 56.dp
    // Pixel height of the composer as last measured by onSizeChanged. It is 0 until the first
    // measurement, and it keeps its last value while the composer is removed for About.
    var composerHeightPx by remember { mutableStateOf(0) }
    val composerHeight = with(density) { composerHeightPx.toDp() }
    // Navigation bar height, added to the transcript's bottom padding so the last message clears
    // the bar as well as the composer.
    val bottomInset =
        WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()

    // Progress of the voice mode transition (0 = chat, 1 = voice).
    val voiceProgress by animateFloatAsState(
        targetValue = if (voiceUiActive) 1f else 0f,
        animationSpec = tween(
            durationMillis = 460,
            easing = CubicBezierEasing(
                0.20f, 0.00f, 0.00f, 1.00f,
            ),
        ),
        label = "voiceProgress",
    )
    // The chat layer fades out faster than the voice layer fades in.
    val chatFade = (voiceProgress * 1.9f).coerceAtMost(1f)
    // Header height in whole pixels, used to slide the header up. For example, a 24dp status bar
    // gives 24 + 56 = 80dp of travel.
    val topInsetPx = with(density) { topInset.roundToPx() }

    // System back is intercepted only while voice mode is active, and it closes voice mode instead
    // of leaving the screen.
    BackHandler(enabled = voiceUiActive, onBack = onVoiceClose)

    // Entering voice mode drops composer focus so the keyboard does not stay over the voice layer.
    LaunchedEffect(voiceUiActive) {
        if (voiceUiActive) focused = false
    }

    // Children of this Box are drawn in declaration order, so each later layer paints over the
    // earlier ones.
    Box(modifier = modifier.fillMaxHeight().fillMaxWidth()) {
        ChatAuroraBackground(
            active = hasInput,
            visible = visible,
            showDots = state.isEmpty,
            modifier = Modifier.fillMaxSize(),
        )

        // The content box takes all of the column's height through weight(1f). imePadding shrinks
        // that box when the keyboard opens, which keeps the composer above the keyboard.
        Column(modifier = Modifier.fillMaxSize()) {
            // Tapping an empty area of the content dismisses the keyboard.
            Box(
                modifier =
                    Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .imePadding()
                        .pointerInput(Unit) {
                            // Only taps that no child consumes reach this detector, so taps on
                            // messages or buttons do not dismiss focus.
                            detectTapGestures(onTap = { focused = false })
                        },
            ) {
                // Chat (messages or hero) — fades out + lifts during voice.
                Box(
                    modifier =
                        Modifier
                            .fillMaxSize()
                            .graphicsLayer {
                                // chatFade reaches 1 once voiceProgress is about 0.53. At
                                // voiceProgress 0.3, for example, chatFade is 0.57, so the chat is
                                // at alpha 0.43.
                                alpha = 1f - chatFade
                                // The chat rises by up to 28dp as it fades; at chatFade 0.5 it is
                                // lifted 14dp.
                                translationY = -28.dp.toPx() * chatFade
                            },
                ) {
                    // The transcript is shown only with About closed and at least one message.
                    // Otherwise the hero takes the space, and it receives aboutOpen to switch its
                    // own content.
                    if (!aboutOpen && !state.isEmpty) {
                        Box(modifier = Modifier.fillMaxSize()) {
                            MessageList(
                                state = state,
                                playback = playback,
                                onRate = onRate,
                                onPlay = onPlay,
                                listState = listState,
                                // Keep content out from behind the floating header
                                // and the composer.
                                topInset = topInset + chatHeaderExtraGap,
                                bottomInset = composerHeight + bottomInset + chatComposerGap,
                            )
                        }
                    } else {
                        // Also used as the About view, because this branch is taken whenever
                        // aboutOpen is true, even if messages exist.
                        ChatHero(
                            awakening = state.awakening,
                            greeting = state.revealedGreeting,
                            typing = state.greetingTyping,
                            showChips = state.showSuggestions,
                            suggestions = state.suggestions,
                            onSuggestion = onSuggestion,
                            aboutOpen = aboutOpen,
                            visible = visible,
                            modifier = Modifier.fillMaxSize(),
                        )
                    }
                }

                // Voice background — fades in with the voice mode.
                Box(
                    modifier =
                        Modifier
                            .matchParentSize()
                            .graphicsLayer { alpha = voiceProgress }
                            .background(
                                Brush.verticalGradient(
                                    listOf(
                                        Color(0xFFFAF9FE),
                                        Color(0xFFF1ECFB),
                                        Color(0xFFE9E3F7),
                                    ),
                                ),
                            ),
                )

                // Only mount the orb while the voice layer is visible.
                if (voiceProgress > 0.001f) {
                    // Reveal the orb once listening or speaking starts; reset when voice closes.
                    val orbReveal = remember { Animatable(0f) }
                    // Keyed on the status, so the reveal animation starts the first time Listening
                    // or Speaking is reached. Other statuses leave the reveal where it is, and the
                    // animation never runs backwards here.
                    LaunchedEffect(voice.status) {
                        if (voice.status == VoiceStatus.Listening ||
                            voice.status == VoiceStatus.Speaking
                        ) {
                            // Calling animateTo on an Animatable that is already at 1 finishes at
                            // once, so later Listening and Speaking switches cause no visible
                            // change.
                            orbReveal.animateTo(1f, tween(1200))
                        }
                    }
                    // Closing voice mode snaps the reveal back to 0 while the fade-out is still
                    // running. The orb therefore reappears from zero on the next session. Once
                    // voiceProgress reaches the threshold the whole block leaves composition and
                    // the remembered Animatable is discarded anyway.
                    LaunchedEffect(voiceUiActive) {
                        if (!voiceUiActive) orbReveal.snapTo(0f)
                    }
                    // Output loudness boosted ×3 to 0–1, then smoothed.
                    val orbEnergy by animateFloatAsState(
                        targetValue = (voice.outputLevel * 3f).coerceIn(0f, 1f),
                        animationSpec = tween(220),
                        label = "orbEnergy",
                    )
                    // Audio energy is derived from output loudness tripled and clamped. A level of
                    // 0.2 gives 0.6, and 0.5 gives 1.5, which is clamped to 1; the tween smooths
                    // each jump over 220ms.
                    VoiceOrb(
                        modifier =
                            Modifier
                                .align(Alignment.Center)
                                .graphicsLayer { alpha = voiceProgress },
                        size = 360.dp,
                        reveal = orbReveal.value,
                        energy = orbEnergy,
                        amplitude = 1.7f,
                    )
                }

                // The fading strip under the header covers the header height plus 24dp, and it
                // fades out together with the chat during voice mode.
                TopDissolve(
                    height = topInset + 24.dp,
                    modifier =
                        Modifier
                            .align(Alignment.TopCenter)
                            .graphicsLayer { alpha = 1f - chatFade },
                )

                // The header slides up out of view during voice mode.
                ChatHeader(
                    state = state,
                    aboutOpen = aboutOpen,
                    hideOverlays = hideOverlays,
                    onBack = onCloseAbout,
                    onOpenSheet = onOpenSheet,
                    onNewChat = onClearChat,
                    onStar = onStar,
                    onDelete = onDelete,
                    onAbout = onOpenAbout,
                    onHeaderDrag = onHeaderDrag,
                    onHeaderDragEnd = onHeaderDragEnd,
                    modifier =
                        Modifier
                            .align(Alignment.TopCenter)
                            .offset { IntOffset(0, -(topInsetPx * chatFade).roundToInt()) },
                )

                // Shown only in voice mode, in the top-end corner, where the slid-away header no
                // longer covers it.
                if (voiceUiActive) {
                    GlassIconButton(
                        icon = TablerIcons.InfoCircle,
                        sfSymbol = "info.circle",
                        contentDescription = "Cómo funciona el tiempo",
                        onClick = onVoiceInfo,
                        modifier =
                            Modifier
                                .align(Alignment.TopEnd)
                                .statusBarsPadding()
                                .padding(top = 2.dp, end = 4.dp)
                                .size(72.dp),
                        edge = 2,
                    )
                }

                // The whole bottom cluster is removed while overlays are hidden. Padding is the
                // navigation bar inset minus the keyboard inset, because the parent box already
                // pads for the keyboard through imePadding and would otherwise add the bar twice.
                if (!hideOverlays) {
                    Column(
                        modifier =
                            Modifier
                                .align(Alignment.BottomCenter)
                                .fillMaxWidth()
                                .windowInsetsPadding(
                                    WindowInsets.navigationBars.exclude(WindowInsets.ime),
                                ),
                    ) {
                        // "Jump to bottom" button, shown while scrolled up.
                        AnimatedVisibility(
                            visible = !atBottom && !voiceUiActive,
                            modifier = Modifier.align(Alignment.CenterHorizontally),
                            enter = slideInVertically(tween(240)) { it / 3 } + fadeIn(tween(240)),
                            exit = slideOutVertically(tween(200)) { it / 3 } + fadeOut(tween(200)),
                        ) {
                            // Hidden in voice mode and whenever the list is already at the bottom.
                            // It slides a third of its height as it enters and leaves.
                            GlassIconButton(
                                icon = TablerIcons.ChevronDown,
                                sfSymbol = "chevron.down",
                                contentDescription = "Ir al final",
                                onClick = {
                                    scope.launch {
                                        // totalItemsCount includes the typing row, so the jump
                                        // lands on the indicator when it is present. An empty list
                                        // gives -1 and no scroll.
                                        val last = listState.layoutInfo.totalItemsCount - 1
                                        if (last >= 0) {
                                            // BOTTOM_ANCHOR is far larger than any row, so the
                                            // scroll is clamped to the end of the list rather than
                                            // the top of the last item.
                                            listState.animateScrollToItem(last, BOTTOM_ANCHOR)
                                        }
                                    }
                                },
                                modifier = Modifier.width(150.dp).height(92.dp),
                                edge = 1,
                            )
                        }
                        // The composer is removed while About is open, and composerHeightPx then
                        // keeps its previous value.
                        if (!aboutOpen) {
                            // The measured composer height pads the bottom of the transcript.
                            Box(
                                modifier =
                                    Modifier
                                        .fillMaxWidth()
                                        .onSizeChanged { composerHeightPx = it.height },
                            ) {
                                // Two-way focus binding: requestFocus pushes the local state in,
                                // and onFocusChange writes user-driven focus back.
                                PromptComposer(
                                    input = state.input,
                                    onInputChange = onInputChange,
                                    onSend = onSend,
                                    onFocusChange = { focused = it },
                                    hazeState = hazeState,
                                    requestFocus = focused,
                                    isRecording = state.isRecording,
                                    amplitude = state.recordingAmplitude,
                                    onMicTap = onMicTap,
                                    onWaveTap = onWaveTap,
                                    onPlusTap = onPlusTap,
                                    onCancelDictation = onCancelDictation,
                                    onConfirmDictation = onConfirmDictation,
                                    voiceUiActive = voiceUiActive,
                                    onExitVoice = onVoiceClose,
                                    onVoiceSettings = onVoiceSettings,
                                    onMicMuteToggle = onMicMuteToggle,
                                    modifier = Modifier.padding(top = 8.dp, bottom = 6.dp),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Floating header: sidebar (or back, while About is open) on the left, About or
 * the conversation actions on the right. Vertical drags are reported to the caller.
 */
@Composable
private fun ChatHeader(
    state: ChatUiState,
    aboutOpen: Boolean,
    hideOverlays: Boolean,
    onBack: () -> Unit,
    onOpenSheet: () -> Unit,
    onNewChat: () -> Unit,
    onStar: () -> Unit,
    onDelete: () -> Unit,
    onAbout: () -> Unit,
    onHeaderDrag: (Float) -> Unit,
    onHeaderDragEnd: (Float) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Modifier order matters here. The status bar inset is applied before pointerInput, so drags
    // are detected only below the status bar. The bottom padding comes after, so it is part of the
    // draggable area.
    Box(
        modifier =
            modifier
                .fillMaxWidth()
                .windowInsetsPadding(WindowInsets.statusBars)
                .pointerInput(Unit) {
                    // Declared inside the pointerInput block, so it persists across the events of
                    // one gesture and is reset by onDragStart for each new drag.
                    var lastDelta = 0f
                    // Each move forwards its own delta. At release the caller receives the delta
                    // of the final move event, not the accumulated distance, and a cancelled drag
                    // reports 0.
                    detectVerticalDragGestures(
                        onDragStart = { lastDelta = 0f },
                        onDragEnd = { onHeaderDragEnd(lastDelta) },
                        onDragCancel = { onHeaderDragEnd(0f) },
                        onVerticalDrag = { _, delta ->
                            lastDelta = delta
                            onHeaderDrag(delta)
                        },
                    )
                }.padding(bottom = 6.dp),
    ) {
        // SpaceBetween pins the left button and the right-hand group to opposite edges.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With About open a back button replaces the sidebar button. With overlays hidden, and
            // About closed, the left slot is empty.
            if (aboutOpen) {
                // Back from About to the chat.
                GlassIconButton(
                    icon = TablerIcons.ChevronLeft,
                    sfSymbol = "chevron.left",
                    contentDescription = "Volver",
                    onClick = onBack,
                    modifier = Modifier.size(96.dp),
                    edge = 0,
                )
            } else if (!hideOverlays) {
                // Sidebar — opens the chat sheet.
                GlassIconButton(
                    icon = TablerIcons.Menu2,
                    sfSymbol = "line.3.horizontal",
                    contentDescription = "Conversaciones",
                    onClick = onOpenSheet,
                    modifier = Modifier.size(96.dp),
                    edge = 0,
                )
            }
            // With About open the right side is a 36dp spacer, so the back button stays at the
            // start under SpaceBetween.
            if (aboutOpen) {
                Spacer(modifier = Modifier.width(36.dp))
            } else if (!hideOverlays) {
                // An empty conversation offers only About. Once messages exist the conversation
                // actions take its place, and onAbout is passed into that group.
                if (state.isEmpty) {
                    GlassIconButton(
                        icon = TablerIcons.InfoCircle,
                        sfSymbol = "info.circle",
                        contentDescription = "Acerca de AECODITO",
                        onClick = onAbout,
                        modifier = Modifier.size(96.dp),
                        edge = 2,
                    )
                } else {
                    ChatActionsGroup(
                        title = state.conversationTitle,
                        starred = state.conversationStarred,
                        canManage = state.canManageConversation,
                        onNewChat = onNewChat,
                        onStar = onStar,
                        onDelete = onDelete,
                        onAbout = onAbout,
                    )
                }
            }
        }
    }
}

/**
 * Lays out the transcript and owns every automatic scroll. The effects cover new messages, tail
 * growth while text is revealed, focusing a requested message and following audio playback. It
 * also owns the shared horizontal timestamp reveal.
 */
@Composable
private fun MessageList(
    state: ChatUiState,
    playback: PlaybackUi,
    onRate: (Long, Int) -> Unit,
    onPlay: (Long) -> Unit,
    listState: LazyListState,
    topInset: Dp = 0.dp,
    bottomInset: Dp = 0.dp,
) {
    val msgs = state.messages
    val msgCount = msgs.size
    // The typing indicator is an extra row after the messages. For example, 4 messages plus typing
    // gives 5 rows, and the last index is 4.
    val displayCount = msgCount + if (state.isTyping) 1 else 0

    // Length of the text revealed so far in the last message.
    val revealedTail = state.messages.lastOrNull()?.revealedText?.length ?: 0
    // This reads the same list state as the caller's atBottom, but it is a separate derived state
    // local to this composable.
    val atBottom by remember { derivedStateOf { !listState.canScrollForward } }

    // A new message scrolls to the end, unless a message is to be focused.
    LaunchedEffect(msgCount) {
        // A pending focus request wins over the auto-scroll, so the focus effect below is not
        // overridden.
        if (state.focusMessageId != null) return@LaunchedEffect
        if (displayCount > 0) {
            // The effect is keyed only on msgCount, so adding or removing a message triggers it. A
            // typing row appearing without a new message does not.
            listState.animateScrollToItem(displayCount - 1, scrollOffset = BOTTOM_ANCHOR)
        }
    }

    // Keep the growing tail in view while the list is at the bottom.
    LaunchedEffect(revealedTail, state.isTyping) {
        // atBottom is read at effect start, so the tail is followed only if the user had not
        // scrolled up. Revealed-text length and typing changes rerun it.
        if (atBottom && displayCount > 0) {
            // scrollToItem jumps without animating. Each reveal step can cancel the previous run,
            // so animations would never settle.
            listState.scrollToItem(displayCount - 1, scrollOffset = BOTTOM_ANCHOR)
        }
    }

    // Rerunning on msgCount lets a focus id that is not yet in the list be found once messages
    // arrive. If the id is never found, nothing scrolls.
    LaunchedEffect(state.focusMessageId, msgCount) {
        val focusId = state.focusMessageId ?: return@LaunchedEffect
        val index = msgs.indexOfFirst { it.id == focusId }
        // Without an offset this aligns the message's top with the start of the content area,
        // below the top padding.
        if (index >= 0) listState.animateScrollToItem(index)
    }

    val density = LocalDensity.current

    // While a reply is read aloud, scroll to it and follow the playback.
    var isFollowing by remember { mutableStateOf(false) }
    // Following starts only when a message is playing and its audio has finished loading, and it
    // first brings that message's top into view.
    LaunchedEffect(playback.playingMessageId, playback.loading) {
        val id = playback.playingMessageId
        // No active playback (or still loading): stop following.
        if (id == null || playback.loading) {
            isFollowing = false
            return@LaunchedEffect
        }
        val index = msgs.indexOfFirst { it.id == id }
        if (index >= 0) {
            isFollowing = true
            listState.animateScrollToItem(index)
        }
    }
    // The user dragging the list during playback stops the follow-scroll.
    LaunchedEffect(playback.playingMessageId) {
        // collect suspends until the playing id changes. A new id cancels and restarts the
        // collection, and a null id ends it. So any drag during playback turns following off, and
        // a manual scroll is never fought by the effect.
        if (playback.playingMessageId != null) {
            listState.interactionSource.interactions.collect { interaction ->
                if (interaction is DragInteraction.Start) {
                    isFollowing = false
                }
            }
        }
    }

    // Scroll through a bubble taller than the visible band in step with the
    // playback fraction (0‥1).
    LaunchedEffect(playback.fraction, isFollowing) {
        // Runs on every playback fraction update while following. Because scrollToItem targets the
        // row index, the row must currently be laid out, or this run is skipped.
        if (!isFollowing) return@LaunchedEffect
        val pid = playback.playingMessageId ?: return@LaunchedEffect
        val rowIdx = msgs.indexOfFirst { it.id == pid }
        val info = listState.layoutInfo.visibleItemsInfo.firstOrNull { it.index == rowIdx }
            ?: return@LaunchedEffect
        val vp = listState.layoutInfo.viewportSize.height
        // The usable band is the viewport minus both insets and 28dp, which matches the 14dp
        // content padding at top and bottom.
        val bandPx = vp - density.run { (topInset + bottomInset + 28.dp).roundToPx() }
        // How far a bubble extends past the band. A 1500px bubble in a 1200px band overflows by
        // 300px, and a bubble that fits gives 0, so the scroll is skipped.
        val overflow = (info.size - bandPx).coerceAtLeast(0)
        if (overflow > 0) {
            // The row is offset in proportion to playback. Continuing the example, a fraction of
            // 0.4 scrolls 120px into the bubble, and a fraction of 1 shows its bottom edge.
            listState.scrollToItem(rowIdx, (playback.fraction * overflow).roundToInt())
        }
    }

    // Horizontal drag reveals per-bubble timestamps; one offset shared by all rows.
    val scope = rememberCoroutineScope()
    // Maximum reveal distance in pixels; at a density of 3 this is 168px.
    val maxRevealPx = with(density) { 56.dp.toPx() }
    // One offset for the whole list, passed to every row, so all bubbles slide together.
    val revealPx = remember { Animatable(0f) }

    Box(modifier = Modifier.fillMaxSize()) {
        LazyColumn(
            modifier =
                Modifier
                    .fillMaxSize()
                    .pointerInput(Unit) {
                        // Each drag event launches its own snapTo, which applies the accumulated
                        // value immediately. When the finger lifts, an animation returns the
                        // offset to rest.
                        detectHorizontalDragGestures(
                            onDragEnd = { scope.launch { revealPx.animateTo(0f) } },
                            onDragCancel = { scope.launch { revealPx.animateTo(0f) } },
                        ) { _, dragAmount ->
                            scope.launch {
                                // Dragging left (negative dragAmount) reveals more. The offset
                                // stays within -56dp to 0, and releasing or cancelling animates it
                                // back to 0.
                                revealPx.snapTo(
                                    (revealPx.value + dragAmount).coerceIn(-maxRevealPx, 0f),
                                )
                            }
                        }
                    },
            state = listState,
            contentPadding =
                PaddingValues(
                    start = 16.dp,
                    top = topInset + 14.dp,
                    end = 16.dp,
                    // Padding rather than a spacer item, so `canScrollForward`
                    // reports the true bottom.
                    bottom = bottomInset + 14.dp,
                ),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            // Keying rows by message id keeps each row's state attached to its message when items
            // are inserted or removed.
            itemsIndexed(msgs, key = { _, m -> m.id }) { index, msg ->
                MessageListItemContent(msgs, state, playback, maxRevealPx, revealPx, onRate, onPlay)(this, index)
            }
            if (state.isTyping) {
                // Fixed key "typing", placed last, so it is always the row at index displayCount -
                // 1 that the scroll effects target.
                item(key = "typing", content = ComposableSingletonsChatScreen.typingIndicatorLambda)
            }
        }
    }
}

/**
 * Formats a millisecond epoch time as 24-hour HH:mm. The conversion uses the device's current
 * default time zone on every call, so labels follow zone changes.
 */
internal fun timeLabel(epochMillis: Long): String {
    val instant = Instant.fromEpochMilliseconds(epochMillis)
    val local = instant.toLocalDateTime(TimeZone.currentSystemDefault())
    val h = local.hour.toString().padStart(2, '0')
    val m = local.minute.toString().padStart(2, '0')
    // padStart zero-fills single digits; for example, hour 9 and minute 5 give "09:05".
    return "$h:$m"
}
