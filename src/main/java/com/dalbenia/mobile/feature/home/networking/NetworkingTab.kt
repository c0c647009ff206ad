package com.dalbenia.mobile.feature.home.networking

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dalbenia.mobile.designsystem.components.sheet.LocalSheetPortal
import com.dalbenia.mobile.feature.home.components.HomeBottomBarHeight
import org.koin.compose.viewmodel.koinViewModel

private const val HEADLINE_MAX = 80
private val Chip = RoundedCornerShape(999.dp)
private val Card20 = RoundedCornerShape(20.dp)
private val Card18 = RoundedCornerShape(18.dp)
private val Card14 = RoundedCornerShape(14.dp)
private val BrandGradient = listOf(Color(0xFF8C6BFF), Color(0xFF6246E8))

/**
 * Aba Networking: seletor `Conecta | Rodadas | Agenda`; **Conecta** = hero CTA do teste + cards de
 * match + lista "já responderam"; **Rodadas** = sessões com enquetes ativas; **Agenda** = sessões
 * do evento.
 */
@Composable
fun NetworkingTab(modifier: Modifier = Modifier) {
    val profileVm = koinViewModel<NetworkingProfileViewModel>()
    val testVm = koinViewModel<NetworkingTestViewModel>()
    val matchVm = koinViewModel<NetworkingMatchViewModel>()
    val agendaVm = koinViewModel<NetworkingAgendaViewModel>()

    val profile by profileVm.state.collectAsStateWithLifecycle()
    val test by testVm.state.collectAsStateWithLifecycle()
    val match by matchVm.state.collectAsStateWithLifecycle()
    val agenda by agendaVm.state.collectAsStateWithLifecycle()

    // Keyed on Unit, so all four loads run each time this tab enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        profileVm.onIntent(NetworkingProfileIntent.Load)
        testVm.onIntent(NetworkingTestIntent.Load)
        matchVm.onIntent(NetworkingMatchIntent.Load)
        agendaVm.onIntent(NetworkingAgendaIntent.Load)
    }
    // Ao concluir o teste, recarrega perfil + matches.
    LaunchedEffect(test.submitted) {
        // The effect also re-runs when submitted turns false, so the check stops a reload on that
        // change.
        if (test.submitted) {
            profileVm.onIntent(NetworkingProfileIntent.Load)
            matchVm.onIntent(NetworkingMatchIntent.Refresh)
        }
    }

    // Held with remember only, so both reset when the tab leaves composition. An empty
    // openChatUserId means no user is highlighted.
    var tab by remember { mutableStateOf(NetTab.Conecta) }
    var openChatUserId by remember { mutableStateOf("") }
    val portal = LocalSheetPortal.current

    fun showTest() {
        // The sheet drives the same testVm, so submitting from it flips test.submitted and
        // triggers the reload above.
        portal.show { NetworkingTestSheet(testVm) }
    }

    // Auto-abre o teste uma única vez enquanto houver perguntas e o teste não estiver completo.
    // Com `completeAnswered`, NÃO reabre sozinho.
    var autoOpenedTest by remember { mutableStateOf(false) }
    // Keyed on question count and completion so it re-runs when questions arrive after loading.
    // autoOpenedTest is only remembered, so the sheet opens at most once while this tab stays in
    // composition, and not again once completeAnswered is true.
    LaunchedEffect(test.questions.size, test.completeAnswered) {
        if (!autoOpenedTest && test.questions.isNotEmpty() && !test.completeAnswered) {
            showTest()
            autoOpenedTest = true
        }
    }

    // The nav-bar inset plus the bottom bar height lets the last item scroll clear of both.
    val bottomPad = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    // Sessões por número de inscritos (maior primeiro); a primeira define a escala (mínimo 1).
    val sessions = agenda.sessions.sortedByDescending { it.registered }
    // The list is sorted largest first, so the first entry is the maximum. The floor of 1 keeps
    // the scale non-zero: if every session has 0 registered, or there are no sessions, it is 1.
    val maxRegistered = sessions.firstOrNull()?.registered?.coerceAtLeast(1) ?: 1
    // This is null when no session has anyone registered, so no row is marked top.
    // sortedByDescending is stable, so on a tie the session listed first in agenda.sessions wins.
    val topSessionId = sessions.firstOrNull { it.registered > 0 }?.sessionId

    Box(modifier = modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(
                start = 18.dp,
                end = 18.dp,
                top = 14.dp,
                bottom = HomeBottomBarHeight + bottomPad + 24.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            // `Conecta | Rodadas | Agenda` SEMPRE desenhado (não some enquanto a Agenda carrega).
            item {
                NetSegmented(
                    selected = tab,
                    onSelect = { tab = it },
                    counts = NetSegCounts(
                        conecta = match.results.size,
                        // Rodadas = sessões com salas de enquete — mesma fonte do conteúdo abaixo.
                        rodadas = agenda.sessions.count { it.activePolls > 0 },
                        agenda = agenda.sessions.size,
                    ),
                )
            }

            when (tab) {
                NetTab.Conecta -> {
                    // Picks the smallest startLabel by string comparison. With no sessions it is
                    // null, and the hero gets null title, time and counts.
                    val nextUp = agenda.sessions.minByOrNull { it.startLabel }
                    item(key = "hero") {
                        NetHeroCta(
                            sessionTitle = nextUp?.title,
                            sessionTime = nextUp?.startLabel,
                            assigned = test.questions.size,
                            total = test.questions.size,
                            awaiting = nextUp?.registered,
                            total2 = nextUp?.total,
                            completeAnswered = test.completeAnswered,
                            onTest = { showTest() },
                        )
                    }
                    // Each userId must be unique within results, because LazyColumn rejects
                    // duplicate keys. The prefix keeps these keys apart from the other sections'
                    // keys.
                    items(match.results, key = { "match_${it.userId}" }) { m ->
                        NetMatchCard(m) { openChatUserId = m.userId }
                    }
                    // "Já responderam" — clicar abre um painel de conversa único ancorado em Conecta.
                    item(key = "answered_section") {
                        // substringBefore returns the whole name when it has no space. For
                        // example, "Expo Norte" gives "Já responderam em Expo".
                        val answeredTitle = "Já responderam em " + profile.eventName.substringBefore(" ")
                        if (profile.swipeUsers.isEmpty()) {
                            NetTimelineHeader(title = answeredTitle, badge = "0 em paralelo")
                        } else {
                            NetAnsweredSection(
                                title = answeredTitle,
                                users = profile.swipeUsers,
                                totalCount = profile.swipesCount,
                                highlightedUserId = openChatUserId,
                                onRefresh = { profileVm.onIntent(NetworkingProfileIntent.Load) },
                                onOpen = {
                                    openChatUserId = it.userId
                                    portal.showChatUser(it, profile.eventName, profile.eventDay, profile.eventTime)
                                },
                            )
                        }
                    }
                }

                NetTab.Rodadas -> {
                    // Salas de rodada derivadas das sessões: aparecem com ao menos uma enquete ativa.
                    val polls = agenda.sessions
                        .filter { it.activePolls > 0 }
                        .sortedBy { it.startLabel }
                    if (polls.isEmpty()) {
                        item("rodadas_empty") {
                            NetComingSoonSection(
                                title = "Rodadas de conversa",
                                note = "Nenhuma rodada de conversa ativa no momento. Quando o organizador abrir uma enquete, ela aparece aqui.",
                            )
                        }
                    } else {
                        item("rodadas_title") {
                            Text(
                                "Rodadas de conversa · ${polls.size} ${if (polls.size == 1) "ativa" else "ativas"}",
                                color = NetTokens.Ink, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                            )
                        }
                        // Keys use sessionId, so it must be unique among the sessions shown here.
                        items(polls, key = { "rodada_${it.sessionId}" }) { s ->
                            NetCard(
                                modifier = Modifier.clickable { portal.showPolls(s.title) },
                                shadow = true,
                            ) {
                                // Alinha ícone e texto ao topo.
                                Row(verticalAlignment = Alignment.Top) {
                                    Text("🗳", fontSize = 20.sp, modifier = Modifier.padding(end = 10.dp))
                                    Column(modifier = Modifier.weight(1f)) {
                                        Text(s.title, color = NetTokens.Ink, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
                                        Text(
                                            "${s.activePolls} ${if (s.activePolls == 1) "enquete ativa" else "enquetes ativas"} · toque para votar",
                                            color = NetTokens.Sub, fontSize = 11.5.sp,
                                            modifier = Modifier.padding(top = 2.dp),
                                        )
                                    }
                                    Text("›", color = NetTokens.Mute, fontSize = 18.sp)
                                }
                            }
                        }
                    }
                }

                NetTab.Agenda -> {
                    when {
                        // Order matters: loading hides an error, and an error hides the empty
                        // state.
                        agenda.loading -> item(key = "agenda_loading") {
                            NetLoadingPair()
                        }
                        agenda.error != null -> item(key = "agenda_error") {
                            NetCardError(detail = agenda.error) { agendaVm.onIntent(NetworkingAgendaIntent.Load) }
                        }
                        sessions.isEmpty() -> item(key = "agenda_empty") {
                            NetCardEmpty(empty = NetEmpty("Nenhuma sessão no momento."))
                        }
                        else -> item(key = "agenda_maioria_title") {
                            NetMaioriaTitle()
                        }
                    }
                    // Rows are emitted in every state, so any sessions already loaded stay listed
                    // under the loading or error card.
                    items(sessions, key = { "agenda_${it.sessionId}" }) { session ->
                        NetAgendaSessionRow(
                            session = session,
                            maxRegistered = maxRegistered,
                            isTop = session.sessionId == topSessionId,
                        ) { portal.showAgendaSession(session) }
                    }
                }
            }
        }
    }
}
