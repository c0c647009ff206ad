/*
 * The assistant's conversation history sheet, driven entirely by ConversationHistoryViewModel. It
 * collects the view model's state, asks it to load when shown, and passes search edits to it
 * through ConversationSearchRef. Everything on screen is read from that state: the profile header,
 * the search text, and either the search results or the full list, chosen by inSearch. Each action
 * calls its callback and then onDismiss, so picking a new chat, the graph or a conversation also
 * closes the sheet. The file also provides ConversationRow and the highlighting of query matches.
 */
package com.dalbenia.mobile.feature.home.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.components.sheet.DalbeniaBlurSheet
import com.dalbenia.mobile.domain.repository.ChatConversation
import com.dalbenia.mobile.feature.home.ConversationHistoryViewModel
import com.dalbenia.mobile.feature.home.assistant.GlassPanel
import compose.icons.TablerIcons
import compose.icons.tablericons.Affiliate
import compose.icons.tablericons.MessagePlus
import compose.icons.tablericons.Star
import dev.chrisbanes.haze.HazeState

/**
 * The assistant's conversations sheet: who is signed in (with the VIP badge), a new chat, the
 * knowledge graph, a search over past conversations and the list (or the search results).
 */
@Composable
fun ConversationsSheet(
    hazeState: HazeState,
    vm: ConversationHistoryViewModel,
    onNewChat: () -> Unit,
    onOpenGraph: () -> Unit,
    onOpenConversation: (ChatConversation, String) -> Unit,
    onDismiss: () -> Unit,
) {
    // collectAsStateWithLifecycle pauses collection while the lifecycle is below STARTED and
    // recomposes on each new state.
    val state by vm.state.collectAsStateWithLifecycle()
    // The Unit key runs load once each time the sheet enters composition, not on every
    // recomposition, so reopening the sheet loads again.
    LaunchedEffect(Unit) { vm.load() }
    DalbeniaBlurSheet(
        hazeState = hazeState,
        onDismiss = onDismiss,
        panelBackground = { GlassPanel(hazeState, Modifier.fillMaxSize(), 28.dp) },
        containerColor = Color.Transparent,
        draggableBody = false,
    ) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 20.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(40.dp).clip(CircleShape).background(DalbeniaSummit.primarySoft), contentAlignment = Alignment.Center) {
                    Text(state.initials, color = DalbeniaSummit.primaryInk, fontWeight = FontWeight.Bold)
                }
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(state.name, color = DalbeniaSummit.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    // A blank role hides the second line instead of showing an empty one.
                    if (state.role.isNotBlank()) Text(state.role, color = DalbeniaSummit.textSecondary, fontSize = 12.sp)
                }
                if (state.isVip) {
                    Text(
                        "VIP", color = DalbeniaSummit.primaryInk, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                        modifier = Modifier.clip(RoundedCornerShape(50)).background(DalbeniaSummit.primarySoft)
                            .padding(horizontal = 10.dp, vertical = 4.dp),
                    )
                }
            }
            // In both actions, the callback runs before onDismiss.
            SheetAction(TablerIcons.MessagePlus, "Nueva conversación") { onNewChat(); onDismiss() }
            SheetAction(TablerIcons.Affiliate, "Mapa de conocimiento") { onOpenGraph(); onDismiss() }
            OutlinedTextField(
                value = state.searchQuery,
                onValueChange = ConversationSearchRef(vm),
                placeholder = { Text("Buscar en tus conversaciones") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            )
            // The source list is chosen by the inSearch flag, not by whether the query text is
            // empty.
            val rows = if (state.inSearch) state.searchResults else state.conversations
            // The query held in state at this recomposition is passed along with the chosen
            // conversation, and then the sheet is dismissed.
            val open: (ChatConversation) -> Unit = { onOpenConversation(it, state.searchQuery); onDismiss() }
            when {
                // The order of these cases matters. Rows that are present win over the loading,
                // searching and failed flags, so a list that already has items stays on screen
                // while any of those flags is set. heightIn caps the list at 420dp, and beyond
                // that it scrolls within itself.
                rows.isNotEmpty() -> LazyColumn(Modifier.fillMaxWidth().heightIn(max = 420.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // ConversationItemContent is built from the rows, the query and the open
                    // callback, and the function it returns is called with this item scope and the
                    // index.
                    items(rows.size) { i -> ConversationItemContent(rows, state.searchQuery, open)(this, i) }
                }
                state.loading || state.searching -> Text("Cargando…", color = DalbeniaSummit.textFaint, fontSize = 13.sp)
                // The failure text shows only when nothing is loading or searching. The last case
                // uses inSearch to tell an empty search from an empty history; for example,
                // inSearch with no results and no flags set shows "Sin resultados".
                state.failed -> Text("No pudimos cargar tus conversaciones.", color = DalbeniaSummit.textFaint, fontSize = 13.sp)
                else -> Text(
                    if (state.inSearch) "Sin resultados" else "Aún no tienes conversaciones",
                    color = DalbeniaSummit.textFaint, fontSize = 13.sp,
                )
            }
        }
    }
}

/**
 * One full-width tappable row. The icon has no content description, so the label text is what
 * accessibility services read.
 */
@Composable
private fun SheetAction(icon: ImageVector, label: String, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).clickable(onClick = onClick).padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = DalbeniaSummit.primary)
        Spacer(Modifier.width(12.dp))
        Text(label, color = DalbeniaSummit.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Medium)
    }
}

/** One past conversation: its title (starred ones with a star) and its last message; [query] is marked in both. */
@Composable
fun ConversationRow(conversation: ChatConversation, query: String, onClick: () -> Unit) {
    // clickable comes before padding, so the padded area is part of the touch target.
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(DalbeniaSummit.surface)
            .clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (conversation.starred) {
                Icon(TablerIcons.Star, contentDescription = "Con estrella", modifier = Modifier.size(14.dp), tint = DalbeniaSummit.accent)
                Spacer(Modifier.width(6.dp))
            }
            // A blank title falls back to "Conversación", and that fallback is also matched
            // against the query. The title is limited to one line.
            Text(marked(conversation.title.ifBlank { "Conversación" }, query), color = DalbeniaSummit.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
        }
        // A blank last message drops the second line; otherwise up to two lines are shown.
        if (conversation.lastMessage.isNotBlank()) {
            Text(marked(conversation.lastMessage, query), color = DalbeniaSummit.textSecondary, fontSize = 13.sp, maxLines = 2)
        }
    }
}

/** [text] with each case-insensitive occurrence of [query] on a highlight background. */
private fun marked(text: String, query: String) = androidx.compose.ui.text.buildAnnotatedString {
    // The full text is appended first, so every style range added below refers to positions in it.
    append(text)
    val q = query.trim()
    // A blank or whitespace-only query marks nothing. Because the query is trimmed, "  plan "
    // matches "plan".
    if (q.isEmpty()) return@buildAnnotatedString
    var at = text.indexOf(q, ignoreCase = true)
    while (at >= 0) {
        addStyle(androidx.compose.ui.text.SpanStyle(background = Color(0x66F2C94C)), at, at + q.length)
        // Each search resumes at the end of the previous match, so matches never overlap. "Plan y
        // plan" with "plan" marks 0–4 and 7–11, and "aaaa" with "aa" marks 0–2 and 2–4 but not
        // 1–3.
        at = text.indexOf(q, at + q.length, ignoreCase = true)
    }
}
