package com.dalbenia.mobile.feature.home.assistant

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.feature.home.assistant.state.ChatMessage
import com.dalbenia.mobile.feature.home.assistant.state.ChatUiState
import com.dalbenia.mobile.feature.home.assistant.state.PlaybackUi
import com.dalbenia.mobile.feature.home.assistant.state.Role

/**
 * Cuerpo de un ítem de la lista de mensajes: la hora queda en una capa inferior alineada a la
 * derecha y la burbuja se desplaza encima según el arrastre horizontal.
 */
internal class MessageListItemContent(
    private val items: List<ChatMessage>,
    private val state: ChatUiState,
    private val playback: PlaybackUi,
    private val maxReveal: Float,
    private val dragX: Animatable<Float, AnimationVector1D>,
    private val onRate: (Long, Int) -> Unit,
    private val onPlay: (Long) -> Unit,
) {
    /**
     * Called once per lazy-list row; index points into items, so the list must not report more
     * rows than items holds.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val message = items[index]
        // At index 0 getOrNull gives null, so the first row never gets the extra gap.
        val previous = state.messages.getOrNull(index - 1)
        // Respiro extra al pasar de una pregunta del usuario a una respuesta de la IA, para que
        // cada Q&A se lea como un bloque.
        val gap = if (message.role == Role.Assistant && previous?.role == Role.User) 12.dp else 0.dp

        val postId = message.id
        val isPlaying = playback.playingMessageId == postId
        // La hora aparece detrás de la burbuja a medida que esta se arrastra.
        Box(modifier = Modifier.fillMaxWidth().padding(top = gap)) {
            // A createdAt of zero or less counts as no timestamp, and the label is left out
            // entirely.
            if (message.createdAt > 0L) {
                // The reveal block is remembered on maxReveal and dragX, so it is rebuilt only
                // when one of them changes.
                Text(
                    text = timeLabel(message.createdAt),
                    color = DalbeniaSummit.textFaint,
                    fontSize = 11.sp,
                    modifier = Modifier.align(Alignment.CenterEnd).graphicsLayer(
                        remember(maxReveal, dragX) { RevealTranslationBlock(maxReveal, dragX) },
                    ),
                )
            }
            // Drawn after the label, so the bubble sits on top and hides the time until it is
            // dragged aside.
            Box(
                modifier = Modifier.graphicsLayer(
                    remember(dragX) { DragTranslationBlock(dragX) },
                ),
            ) {
                // Every bubble gets playingMessageId and loading; only the word range is narrowed
                // to the playing one.
                MessageBubble(
                    message = message,
                    onRate = onRate,
                    highlight = state.highlightQuery,
                    playingMessageId = playback.playingMessageId,
                    onPlay = onPlay,
                    playbackLoading = playback.loading,
                    // Solo el mensaje en reproducción pinta el subrayado de palabras.
                    activeWordStart = if (isPlaying) playback.activeWordStart else -1,
                    activeWordEnd = if (isPlaying) playback.activeWordEnd else -1,
                )
            }
        }
    }
}
