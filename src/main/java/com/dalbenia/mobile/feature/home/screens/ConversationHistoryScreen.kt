/*
 * Shows a list of past conversations and, once one is picked, that conversation's full message
 * history inside the same screen. The screen reads everything from the view model's state:
 * `selectedId` decides between list and detail, `loading` and `detailLoading` drive the spinners,
 * and `conversations` and `detail` supply the rows. User actions go back through `vm.open`,
 * `vm.closeDetail` and `onClose`, so the view model's state, not this code, controls which view
 * appears. The private composables only draw cards, message bubbles, the empty placeholder and the
 * round header button.
 */
package com.dalbenia.mobile.feature.home.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.domain.repository.ChatHistoryMessage
import com.dalbenia.mobile.feature.home.ConversationHistoryViewModel
import com.dalbenia.mobile.feature.home.assistant.ChatAuroraBackground
import com.dalbenia.mobile.feature.home.assistant.MessageBubble
import com.dalbenia.mobile.feature.home.assistant.state.ChatMessage
import com.dalbenia.mobile.feature.home.assistant.state.Role

import compose.icons.TablerIcons
import compose.icons.tablericons.ChevronLeft
import compose.icons.tablericons.Message2
import compose.icons.tablericons.X

/**
 * Historial de conversaciones de AECODITO. Lista de conversaciones; al tocar
 * una, abre su detalle (el chat completo).
 */
@Composable
fun ConversationHistoryScreen(vm: ConversationHistoryViewModel, onClose: () -> Unit) {
    // The state is collected only while the lifecycle is at least started, so the screen stops
    // reacting to updates while it is in the background.
    val state by vm.state.collectAsStateWithLifecycle()
    // With the `Unit` key the load runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { vm.load() }

    Box(Modifier.fillMaxSize()) {
        ChatAuroraBackground(false, false, false, Modifier.fillMaxSize())
        Column(Modifier.fillMaxSize()) {
            Row(
                Modifier.fillMaxWidth().windowInsetsPadding(WindowInsets.statusBars)
                    .padding(start = 16.dp, end = 12.dp, top = 12.dp, bottom = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // One header button does two jobs: in detail mode it shows a back chevron that
                // returns to the list, otherwise an X that closes the whole screen.
                val inDetail = state.selectedId != null
                CircleBtn(if (inDetail) TablerIcons.ChevronLeft else TablerIcons.X) {
                    if (inDetail) vm.closeDetail() else onClose()
                }
                Spacer(Modifier.width(12.dp))
                Text(
                    if (inDetail) "Conversación" else "Tus conversaciones",
                    color = DalbeniaSummit.textPrimary, fontSize = 19.sp, fontWeight = FontWeight.Bold,
                )
            }

            Box(Modifier.weight(1f).fillMaxWidth()) {
                // The branches are checked in order, so a selected conversation wins even while
                // the list is still loading, and the empty placeholder shows only after `loading`
                // is false.
                when {
                    state.selectedId != null -> DetailList(state.detail, state.detailLoading)
                    state.loading -> CircularProgressIndicator(
                        Modifier.align(Alignment.Center), color = DalbeniaSummit.primary,
                    )
                    state.conversations.isEmpty() -> Empty()
                    else -> LazyColumn(
                        Modifier.fillMaxSize().padding(horizontal = 16.dp, vertical = 0.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // Keying rows by conversation id keeps each row's identity when the list
                        // changes; Compose's lazy lists throw if two items share a key.
                        items(state.conversations, key = { it.id }) { c ->
                            ConversationCard(
                                title = c.title.ifBlank { "Conversación" },
                                last = c.lastMessage,
                                count = c.messageCount,
                                onClick = { vm.open(c.id) },
                            )
                        }
                        // The trailing spacer leaves 24dp below the last card so it does not end
                        // flush with the screen edge.
                        item { Spacer(Modifier.size(24.dp)) }
                    }
                }
            }
        }
    }
}

/**
 * Draws one clickable conversation summary: a one-line title, an optional preview line and a
 * message count.
 */
@Composable
private fun ConversationCard(title: String, last: String, count: Int, onClick: () -> Unit) {
    Column(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(DalbeniaSummit.surface)
            .clickable(onClick = onClick)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            title, color = DalbeniaSummit.textPrimary, fontSize = 15.5.sp,
            fontWeight = FontWeight.Bold, maxLines = 1,
        )
        // A blank preview drops the whole line instead of leaving an empty gap in the card.
        if (last.isNotBlank()) {
            Text(
                last, color = DalbeniaSummit.textSecondary, fontSize = 13.sp,
                maxLines = 1,
            )
        }
        // Adds the Spanish plural suffix for any count but one: 1 gives "1 mensaje", while 0 or 3
        // give "0 mensajes" and "3 mensajes".
        Text(
            "$count mensaje${if (count == 1) "" else "s"}",
            color = DalbeniaSummit.textFaint, fontSize = 11.5.sp,
        )
    }
}

/** Detalle: la conversación completa con burbujas. */
@Composable
private fun DetailList(list: List<ChatHistoryMessage>, loading: Boolean) {
    // The full-screen spinner appears only while loading with nothing to show yet; if messages are
    // already present during a reload, the list stays visible.
    if (loading && list.isEmpty()) {
        Box(Modifier.fillMaxSize()) {
            CircularProgressIndicator(Modifier.align(Alignment.Center), color = DalbeniaSummit.primary)
        }
        return
    }
    LazyColumn(
        Modifier.fillMaxSize().padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        // Rows are addressed by position and have no keys, so identity follows the index.
        items(list.size) { i ->
            val m = list[i]
            // Each history entry becomes a `ChatMessage` so the chat's bubble can render it. The
            // index serves as the id, and any role other than exactly "user" is drawn as the
            // assistant.
            MessageBubble(
                ChatMessage(
                    id = i.toLong(),
                    role = if (m.role == "user") Role.User else Role.Assistant,
                    text = m.content,
                    createdAt = m.createdAt,
                )
            )
        }
    }
}

/**
 * Centered placeholder shown when loading has finished and there are no conversations.
 */
@Composable
private fun Empty() {
    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(TablerIcons.Message2, contentDescription = null, modifier = Modifier.size(40.dp), tint = DalbeniaSummit.textFaint)
        Spacer(Modifier.height(10.dp))
        Text("Aún no tienes conversaciones", color = DalbeniaSummit.textSecondary, fontSize = 15.sp)
        Text("Pregúntale algo a AECODITO 👋", color = DalbeniaSummit.textFaint, fontSize = 13.sp)
    }
}

/**
 * A 38dp circular tappable button with a 20dp tinted icon, used for the back and close actions in
 * the header.
 */
@Composable
private fun CircleBtn(vector: ImageVector, onClick: () -> Unit) {
    Box(
        Modifier.size(38.dp).clip(CircleShape).background(DalbeniaSummit.primarySoft).clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(vector, contentDescription = null, modifier = Modifier.size(20.dp), tint = DalbeniaSummit.primaryStrong)
    }
}
