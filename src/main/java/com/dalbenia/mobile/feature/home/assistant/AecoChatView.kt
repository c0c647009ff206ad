package com.dalbenia.mobile.feature.home.assistant

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.dalbenia.mobile.common.ToastKind
import com.dalbenia.mobile.common.Toaster
import com.dalbenia.mobile.feature.home.ConversationHistoryViewModel
import com.dalbenia.mobile.feature.home.KnowledgeGraphViewModel
import com.dalbenia.mobile.feature.home.screens.ConversationsMenuSheet
import com.dalbenia.mobile.feature.home.screens.KnowledgeGraphScreen
import com.dalbenia.mobile.feature.home.voice.rememberMicPermission
import com.dalbenia.mobile.feature.home.voice.rememberSpeechPermission

import dev.chrisbanes.haze.HazeState

import kotlinx.coroutines.launch

import org.koin.compose.viewmodel.koinViewModel

/**
 * Assistant chat drawer: the chat screen with the knowledge-graph page and the
 * voice-settings, time-info and conversation sheets layered over it.
 */
@Composable
internal fun AecoChatView(
    onDismiss: () -> Unit,
    hazeState: HazeState,
    onHeaderDrag: (Float) -> Unit = {},
    onHeaderDragEnd: (Float) -> Unit = {},
    viewModel: AssistantViewModel = koinViewModel(),
    // onOpened() only runs while this is true.
    visible: Boolean = true,
) {
    // Collection pauses while the lifecycle is below STARTED, and the last value is kept.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val playback by viewModel.playback.collectAsStateWithLifecycle()
    val voice by viewModel.voice.collectAsStateWithLifecycle()
    val haptic = LocalHapticFeedback.current
    val requestMic = rememberMicPermission()
    val requestSpeech = rememberSpeechPermission()
    // This scope is cancelled when the drawer leaves composition, so a permission request still
    // waiting for an answer never goes on to start dictation or voice mode.
    val scope = rememberCoroutineScope()

    // Notify the view model whenever the drawer becomes visible.
    LaunchedEffect(visible) { if (visible) viewModel.onOpened() }

    // Long-press haptic when the assistant starts awakening.
    LaunchedEffect(state.awakening) {
        // This runs again only when awakening changes, so the haptic fires once per false-to-true
        // change and not on every recomposition.
        if (state.awakening) haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    }

    // In-drawer navigation: chat ↔ knowledge graph. Local state (not saved).
    val showKnowledge = remember { mutableStateOf(false) }
    // Conversations (history) sheet, opened from the chat screen.
    val showConversations = remember { mutableStateOf(false) }
    // Chat menu.
    val showMenu = remember { mutableStateOf(false) }
    // Voice-settings sheet (voice + language).
    val showVoiceSheet = remember { mutableStateOf(false) }

    // This is resolved at drawer level and passed to the sheet, so the sheet gets it whether or
    // not it is open.
    val historyViewModel = koinViewModel<ConversationHistoryViewModel>()

    // Dictation: ask for the speech permission, then start dictating.
    val startDictation: () -> Unit = {
        scope.launch {
            // requestSpeech() suspends until the user answers. Dictation starts only if the
            // permission is granted; a denial does nothing, with no toast.
            if (requestSpeech()) viewModel.startDictation()
        }
    }
    // Voice mode: ask for the mic permission, then open voice mode.
    val openVoiceMode: () -> Unit = {
        scope.launch {
            // Same rule as dictation: voice mode opens only once the mic permission is granted,
            // and a denial leaves the chat as it was.
            if (requestMic()) viewModel.openVoiceMode()
        }
    }
    // Placeholder toast for a feature that is not available yet.
    val mutedMicToast: () -> Unit = {
        Toaster.show(
            "Muy pronto ✨",
            "Estamos preparando nuevas formas de trabajar con AECODITO",
            ToastKind.INFO,
        )
    }

    // Box draws later children above earlier ones, so the order sets the stacking: the chat at the
    // bottom, then the knowledge graph, then the sheets. Since the conversations sheet comes last,
    // it stays above the knowledge graph that it opens.
    Box(
        modifier = Modifier.fillMaxSize().background(Color(0xFFFAF9FE)),
        contentAlignment = Alignment.TopStart,
    ) {
        // The open flags for the menu and sheets live only in this composable, so they reset
        // whenever it leaves composition.
        ChatScreen(
            state = state,
            playback = playback,
            onInputChange = viewModel::onInputChange,
            onSend = viewModel::send,
            onSuggestion = viewModel::sendSuggestion,
            onClearChat = viewModel::clearChat,
            onOpenSheet = { showConversations.value = true },
            onStar = viewModel::starCurrent,
            onDelete = viewModel::deleteCurrent,
            onRate = viewModel::rate,
            onPlay = viewModel::play,
            onMicTap = startDictation,
            onWaveTap = openVoiceMode,
            onPlusTap = mutedMicToast,
            onConfirmDictation = viewModel::stopDictation,
            onCancelDictation = viewModel::cancelDictation,
            onHeaderDrag = onHeaderDrag,
            onHeaderDragEnd = onHeaderDragEnd,
            aboutOpen = showMenu.value,
            onOpenAbout = { showMenu.value = true },
            onCloseAbout = { showMenu.value = false },
            voice = voice,
            voiceUiActive = voice.open,
            onVoiceClose = viewModel::closeVoiceMode,
            onVoiceProfile = viewModel::selectVoiceProfile,
            onVoiceSettings = { showVoiceSheet.value = true },
            onMicMuteToggle = viewModel::setMicMuted,
            onVoiceInfo = { viewModel.openTimeInfo(false) },
            // True while the conversations sheet or the knowledge graph covers the chat.
            hideOverlays = showConversations.value || showKnowledge.value,
            hazeState = hazeState,
            visible = visible,
            modifier = Modifier.fillMaxSize(),
        )

        // Knowledge graph page, sliding up from the bottom over the chat.
        AnimatedVisibility(
            visible = showKnowledge.value,
            enter = slideInVertically(tween(280)) { it } +
                    fadeIn(tween(200)),
            exit = slideOutVertically(tween(240)) { it } +
                    fadeOut(tween(160)),
        ) {
            // This content is composed only while the page is visible, so the knowledge-graph view
            // model is not resolved until the page is first shown.
            KnowledgeGraphScreen(
                viewModel = koinViewModel<KnowledgeGraphViewModel>(),
                onBack = { showKnowledge.value = false },
            )
        }

        // Voice/language settings sheet.
        VoiceSettingsSheet(
            isOpen = showVoiceSheet.value,
            selectedVoiceId = voice.voiceName,
            onSelectVoice = viewModel::selectVoice,
            selectedLanguageId = voice.langCode,
            onSelectLanguage = viewModel::selectLanguage,
            onDismiss = { showVoiceSheet.value = false },
        )

        // Time-info sheet, driven by the voice session state.
        VoiceInfoSheet(
            visible = voice.infoOpen,
            expired = voice.infoExpired,
            onDismiss = viewModel::closeTimeInfo,
        )

        // Conversation history: start a new chat, open the knowledge graph
        // or reopen a past conversation.
        ConversationsMenuSheet(
            visible = showConversations.value,
            vm = historyViewModel,
            onNewChat = viewModel::clearChat,
            onOpenGraph = { showKnowledge.value = true },
            onOpenConversation = { conversation, query ->
                viewModel.openConversation(conversation, conversation.matchTurnId, query)
            },
            onDismiss = { showConversations.value = false },
        )
    }
}
