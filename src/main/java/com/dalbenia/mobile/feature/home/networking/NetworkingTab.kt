/*
 * Builds the networking tab as Compose UI, in two overloads that each get four Koin view models
 * (profile, test, match, agenda), collect their state and send each a Load intent once on entering
 * composition. The collected state is turned into derived values, such as sessions sorted or
 * filtered, the largest registration count and the most popular session, and these feed a
 * LazyColumn whose items depend on a remembered tab choice. Taps become intents on the same view
 * models, or open bottom sheets through the SheetPortal from LocalSheetPortal. Some sheets collect
 * the view model state themselves, so they keep updating after they open. Shared shapes, chips,
 * cards, popularity bars and join buttons give both overloads the same DalbeniaSummit look.
 */
package com.dalbenia.mobile.feature.home.networking

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dalbenia.mobile.common.COUNTRIES
import com.dalbenia.mobile.common.Country
import com.dalbenia.mobile.common.flagEmoji
import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.components.DalbeniaButtonStyle
import com.dalbenia.mobile.designsystem.components.DalbeniaOutlinedField
import com.dalbenia.mobile.designsystem.components.DalbeniaPrimaryButton
import com.dalbenia.mobile.designsystem.components.sheet.DalbeniaBlurSheet
import com.dalbenia.mobile.designsystem.components.sheet.LocalSheetPortal
import com.dalbenia.mobile.designsystem.components.sheet.SheetPortal
import com.dalbenia.mobile.designsystem.modifier.summitCard
import com.dalbenia.mobile.domain.model.NetworkingMatch
import com.dalbenia.mobile.domain.model.NetworkingSession
import com.dalbenia.mobile.domain.model.NetworkingTag
import com.dalbenia.mobile.feature.home.components.HomeBottomBarHeight
import com.dalbenia.mobile.feature.home.components.SectionHeader
import com.dalbenia.mobile.feature.home.components.StatPill
import com.dalbenia.mobile.feature.home.components.eventos.EventEmpty
import com.dalbenia.mobile.feature.home.components.eventos.EventSearchField
import com.dalbenia.mobile.feature.home.components.eventos.SpeakerAvatar
import com.dalbenia.mobile.feature.home.components.eventos.avatarColorFor
import com.dalbenia.mobile.feature.home.components.loading.ProvideShimmer
import com.dalbenia.mobile.feature.home.components.loading.SkeletonCard
import com.dalbenia.mobile.feature.home.initialsOf
import compose.icons.TablerIcons
import compose.icons.tablericons.CalendarEvent
import compose.icons.tablericons.Pencil
import compose.icons.tablericons.X
import dev.chrisbanes.haze.HazeState
import java.util.Locale
import org.koin.compose.viewmodel.koinViewModel

private const val HEADLINE_MAX = 80
/**
 * The 999.dp radius is far larger than half the height of any chip here, and RoundedCornerShape
 * clamps corners to half the smaller side, so every use draws a full pill. It is internal so other
 * files can share the same shape.
 */
internal val Chip = RoundedCornerShape(999.dp)
private val Card20 = RoundedCornerShape(20.dp)
private val Card18 = RoundedCornerShape(18.dp)
private val Card14 = RoundedCornerShape(14.dp)
private val BrandGradient = listOf(Color(0xFF8C6BFF), Color(0xFF6246E8))

/**
 * Aba Networking: seletor `Conecta | Rodadas | Agenda`; **Conecta** = hero CTA do teste + perfil + cards de
 * match + lista "já responderam"; **Rodadas** = sessões com enquetes ativas; **Agenda** = sessões
 * do evento.
 */
@Composable
fun NetworkingTab(modifier: Modifier = Modifier) {
    // koinViewModel resolves each model from the nearest ViewModelStoreOwner, so recompositions
    // get the same instances and their state survives changes of tab inside this screen.
    val profileVm = koinViewModel<NetworkingProfileViewModel>()
    val testVm = koinViewModel<NetworkingTestViewModel>()
    val matchVm = koinViewModel<NetworkingMatchViewModel>()
    val agendaVm = koinViewModel<NetworkingAgendaViewModel>()

    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED. Each
    // delegate recomposes only the code that reads it when the view model emits a new state.
    val profile by profileVm.state.collectAsStateWithLifecycle()
    val test by testVm.state.collectAsStateWithLifecycle()
    val match by matchVm.state.collectAsStateWithLifecycle()
    val agenda by agendaVm.state.collectAsStateWithLifecycle()

    // Keyed on Unit, this runs once each time the tab enters composition. Leaving and coming back
    // sends all four Load intents again.
    LaunchedEffect(Unit) {
        profileVm.onIntent(NetworkingProfileIntent.Load)
        testVm.onIntent(NetworkingTestIntent.Load)
        matchVm.onIntent(NetworkingMatchIntent.Load)
        agendaVm.onIntent(NetworkingAgendaIntent.Load)
    }
    // Ao concluir o teste, recarrega perfil + matches.
    LaunchedEffect(test.submitted) {
        // The effect restarts only when submitted changes. A switch from false to true reloads the
        // profile and refreshes the matches once, and a switch back to false restarts it but the
        // check skips the work. If submitted is already true on first composition, the reload also
        // runs then.
        if (test.submitted) {
            profileVm.onIntent(NetworkingProfileIntent.Load)
            matchVm.onIntent(NetworkingMatchIntent.Refresh)
        }
    }

    // A plain remember keeps the selected tab and the highlighted user across recompositions but
    // not across a configuration change, so both reset to Conecta and "" then.
    var tab by remember { mutableStateOf(NetTab.Conecta) }
    // An empty string means nobody is highlighted. NetAnsweredSection compares each attendeeId
    // with this value to colour the open person.
    var openChatUserId by remember { mutableStateOf("") }
    // Every sheet in this overload opens through this one portal instance from the composition
    // local.
    val portal = LocalSheetPortal.current

    // This local wrapper binds portal and testVm. The call inside has two arguments, so it
    // resolves to the top-level showTest and not to itself.
    fun showTest() {
        showTest(portal, testVm)
    }

    // A session's sheet reads the live agenda, so the join button and counter follow each change.
    fun SheetPortal.showAgendaSession(session: NetworkingSession) =
        show { haze, dismiss -> AgendaSessionSheet(session.sessionId, agendaVm, haze, dismiss) }

    // Auto-abre o teste uma única vez enquanto houver perguntas e o teste não estiver completo.
    // Com `completeAnswered`, NÃO reabre sozinho.
    var autoOpenedTest by remember { mutableStateOf(false) }
    // Keying on the question count and completeAnswered lets the effect run again when the
    // questions arrive. For example, a first run with 0 questions does nothing, and when 5 arrive
    // with the test incomplete the sheet opens and autoOpenedTest blocks any reopening. The flag
    // is a plain remember, so a fresh composition can auto-open once more.
    LaunchedEffect(test.questions.size, test.completeAnswered) {
        if (!autoOpenedTest && test.questions.isNotEmpty() && !test.completeAnswered) {
            showTest()
            autoOpenedTest = true
        }
    }

    // The navigation bar inset is added to the home bar height in the bottom padding, so the last
    // card can scroll clear of both.
    val bottomPad = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    // Sessões por número de inscritos (maior primeiro); a primeira define a escala (mínimo 1).
    val sessions = agenda.sessions.sortedByDescending { it.registered }
    // The first element after the descending sort has the most registrations. For counts [12, 5,
    // 0] the scale is 12. When all are 0 it is coerced to 1, and an empty agenda gives 1, so the
    // bar division in NetAgendaSessionRow never divides by zero.
    val maxRegistered = sessions.firstOrNull()?.registered?.coerceAtLeast(1) ?: 1
    // In descending order the first session with registrations is the busiest one.
    // sortedByDescending is stable, so on a tie the one earliest in the agenda wins. When every
    // count is 0 the id is null and no row gets the fire mark.
    val topSessionId = sessions.firstOrNull { it.registered > 0 }?.sessionId

    Box(modifier = modifier.fillMaxSize()) {
        // Horizontal and top padding frame the cards, and the bottom padding adds the home bar
        // height, the system inset and 24dp of breathing room.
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
                // The counts are read from live state, so they show 0 until each view model has
                // loaded. The Agenda count includes every session whatever its poll count.
                NetSegmented(
                    selected = tab,
                    onSelect = { tab = it },
                    counts = NetSegCounts(
                        conecta = match.matches.size,
                        // Rodadas = sessões com salas de enquete — mesma fonte do conteúdo abaixo.
                        rodadas = agenda.sessions.count { it.activePolls > 0 },
                        agenda = agenda.sessions.size,
                    ),
                )
            }

            // Each branch gives its items a different key prefix or fixed key, so switching tabs
            // never reuses another section's item state.
            when (tab) {
                NetTab.Conecta -> {
                    // Picks the smallest startsAt by string comparison. With no sessions it is
                    // null, and the hero gets null title, time and counts.
                    val nextUp = agenda.sessions.minByOrNull { it.startsAt }
                    // NetHeroCta gets the question count as both assigned and total, so its
                    // preferences button appears whenever the test has any questions.
                    item(key = "hero") {
                        NetHeroCta(
                            sessionTitle = nextUp?.title,
                            sessionTime = nextUp?.startsAt,
                            assigned = test.questions.size,
                            total = test.questions.size,
                            awaiting = nextUp?.registered,
                            total2 = nextUp?.capacity,
                            completeAnswered = test.completeAnswered,
                            onTest = { showTest() },
                        )
                    }
                    // The country callback goes to the top-level showCountry with this overload's
                    // portal and profile model. The test callback goes to the local showTest
                    // wrapper.
                    item(key = "profile") {
                        ProfileSection(profile, test, profileVm::onIntent, { showCountry(portal, profileVm) }, { showTest() })
                    }
                    // Each attendeeId must be unique within matches, because LazyColumn rejects
                    // duplicate keys. The prefix keeps these keys apart from the other sections'
                    // keys.
                    items(match.matches, key = { "match_${it.attendeeId}" }) { m ->
                        NetMatchCard(m) { openChatUserId = m.attendeeId }
                    }
                    // "Já responderam" — clicar abre um painel de conversa único ancorado em Conecta.
                    item(key = "answered_section") {
                        // substringBefore(" ") keeps only the first word of the event name.
                        // "Summit Norte" gives "Summit", a name with no space stays whole, and an
                        // empty name leaves the title ending in "em ".
                        val answeredTitle = "Já responderam em " + profile.eventName.substringBefore(" ")
                        // When nobody has answered yet, only a header with a fixed "0 em paralelo"
                        // badge is drawn, with no refresh control.
                        if (profile.swipeUsers.isEmpty()) {
                            NetTimelineHeader(title = answeredTitle, badge = "0 em paralelo")
                        } else {
                            // The badge uses profile.swipesCount and the rows use swipeUsers, so
                            // the shown total can differ from the number of rows. The refresh
                            // arrow reloads the whole profile.
                            NetAnsweredSection(
                                title = answeredTitle,
                                users = profile.swipeUsers,
                                totalCount = profile.swipesCount,
                                highlightedUserId = openChatUserId,
                                onRefresh = { profileVm.onIntent(NetworkingProfileIntent.Load) },
                                onOpen = {
                                    openChatUserId = it.attendeeId
                                    portal.showChatUser(it, profile.eventName, profile.eventDay, profile.eventTime)
                                },
                            )
                        }
                    }
                }

                // Rodadas is built only from agenda sessions, so it needs no view model of its own
                // and shares the agenda's loading state.
                NetTab.Rodadas -> {
                    // Salas de rodada derivadas das sessões: aparecem com ao menos uma enquete ativa.
                    val polls = agenda.sessions
                        .filter { it.activePolls > 0 }
                        .sortedBy { it.startsAt }
                    // A session counts as a round only while activePolls is above zero. With none,
                    // one fixed note item is emitted under a constant key.
                    if (polls.isEmpty()) {
                        item("rodadas_empty") {
                            NetComingSoonSection(
                                title = "Rodadas de conversa",
                                note = "Nenhuma rodada de conversa ativa no momento. Quando o organizador abrir uma enquete, ela aparece aqui.",
                            )
                        }
                    } else {
                        // The title pluralizes on the list size, for example "1 ativa" and "3
                        // ativas".
                        item("rodadas_title") {
                            Text(
                                "Rodadas de conversa · ${polls.size} ${if (polls.size == 1) "ativa" else "ativas"}",
                                color = NetTokens.Ink, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                            )
                        }
                        // Tapping a round opens showPolls, which gets only the session title and
                        // shows a header sheet.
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

                // The conditions are checked in order. While a load is running the skeleton hides
                // any earlier error, an error hides the empty message, and the "most people" title
                // appears only when sessions exist.
                NetTab.Agenda -> {
                    when {
                        agenda.loading -> item(key = "agenda_loading") {
                            NetLoadingPair()
                        }
                        // Either flag is enough to show the error card. The retry sends a full
                        // Load to the agenda model.
                        agenda.failed || agenda.error != null -> item(key = "agenda_error") {
                            NetCardError(detail = agenda.error) { agendaVm.onIntent(NetworkingAgendaIntent.Load) }
                        }
                        sessions.isEmpty() -> item(key = "agenda_empty") {
                            NetCardEmpty(empty = NetEmpty("Nenhuma sessão no momento."))
                        }
                        else -> item(key = "agenda_maioria_title") {
                            NetMaioriaTitle()
                        }
                    }
                    // These rows are emitted after whichever header the when picked, so sessions
                    // that were already loaded stay visible under the skeleton or the error card.
                    // The "agenda_" prefix keeps each key unique as long as sessionIds are unique.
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

/* ── Networking tab ──────────────────────────────────────────────────────────── */

/**
 * Tab **Networking**: en [NetTab.Conecta] muestra perfil + test y los asistentes
 * afines; en la otra pestaña, la agenda de sesiones con búsqueda local por título.
 *
 * @param eventId  Evento vigente.
 * @param userId   Asistente actual.
 * @param modifier Modificador del contenedor.
 */
@Composable
fun NetworkingTab(
    eventId: Int,
    userId: String,
    modifier: Modifier = Modifier,
) {
    // This overload takes eventId and userId but reads neither. It uses the same four view models,
    // and here Conecta and the agenda share a two-tab selector with a local title search.
    val portal = LocalSheetPortal.current

    // Koin keeps these models in the screen's view model store, so a new eventId or userId reuses
    // the same instances.
    val profileModel = koinViewModel<NetworkingProfileViewModel>()
    val matchModel = koinViewModel<NetworkingMatchViewModel>()
    val agendaModel = koinViewModel<NetworkingAgendaViewModel>()
    val testModel = koinViewModel<NetworkingTestViewModel>()

    // collectAsState keeps collecting for as long as this composition lives, whatever the
    // lifecycle state, unlike the lifecycle-aware collection in the other overload.
    val profile by profileModel.state.collectAsState()
    val test by testModel.state.collectAsState()
    val match by matchModel.state.collectAsState()
    val agenda by agendaModel.state.collectAsState()
    // Nothing else loads these models, so the tab loads each once as it enters composition.
    LaunchedEffect(Unit) {
        profileModel.onIntent(NetworkingProfileIntent.Load)
        testModel.onIntent(NetworkingTestIntent.Load)
        matchModel.onIntent(NetworkingMatchIntent.Load)
        agendaModel.onIntent(NetworkingAgendaIntent.Load)
    }

    // The tab choice and the search query live only in composition, so leaving the tab clears the
    // search.
    var tab by remember { mutableStateOf(NetTab.Conecta) }
    var query by remember { mutableStateOf("") }

    // These local wrappers capture portal and the model, so the item lambdas below call them
    // without passing those arguments.
    fun showCountry() {
        showCountry(portal, profileModel)
    }

    fun showTest() {
        showTest(portal, testModel)
    }

    val sessions = agenda.sessions
    // This takes the largest count without sorting. For counts [3, 9] it gives 9, all zeros become
    // 1, and an empty list gives 1, so SessionCard always divides by a positive number when a
    // session has no capacity.
    val maxRegistered = sessions.maxOfOrNull { it.registered }?.coerceAtLeast(1) ?: 1
    // maxByOrNull returns the first of several equal maxima in agenda order. Filtering out zero
    // counts means a session with no registrations never gets the Popular chip.
    val topPopularId = sessions.filter { it.registered > 0 }.maxByOrNull { it.registered }?.sessionId

    Box(modifier = modifier.fillMaxSize()) {
        // Unlike the other overload, this list sets no content padding or spacing, so any spacing
        // comes from the items themselves.
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            item("seg") {
                Segmented(tab) { tab = it }
            }
            // Segmented offers only Conecta and Agenda, so the else branch below shows the agenda.
            if (tab == NetTab.Conecta) {
                item("profile") {
                    ProfileSection(
                        profile,
                        test,
                        profileModel::onIntent,
                        { showCountry() },
                        { showTest() },
                    )
                }
                // The count pill is composed only when there are matches. The header itself always
                // shows, even while matches load.
                item("conn-head") {
                    SectionTitle("Conecta", "Asistentes con tus mismos intereses") {
                        if (match.matches.isNotEmpty()) {
                            CountPill("${match.matches.size} afines")
                        }
                    }
                }
                // Loading is checked first, so an empty list during a refresh shows the skeleton
                // and not the empty message.
                if (match.loading) {
                    item("m-sk") { MatchSkeleton() }
                } else if (match.matches.isEmpty()) {
                    item("m-empty") { MatchEmpty() }
                } else {
                    // The "m-" prefix keeps match keys apart from fixed keys such as "m-sk".
                    // Duplicate attendeeIds would break the LazyColumn's unique-key rule.
                    items(match.matches, key = { "m-" + it.attendeeId }) { item ->
                        MatchCard(item, { portal.showConnect(item) }, { portal.showCompatibility(item) })
                    }
                }
            } else {
                item("ag-head") { AgendaHeader() }
                item("ag-search") {
                    // Each keystroke updates query, which recomposes this list and runs the title
                    // filter again.
                    EventSearchField(query, { query = it }, "Buscar sesi\u00f3n")
                }
                // Filtro local por título, sin distinguir mayúsculas.
                val filtered = sessions.filter { it.title.contains(query, ignoreCase = true) }
                // A blank query matches every title, because contains("") is true for any string.
                // While loading, the skeleton replaces both the results and the empty message.
                if (agenda.loading) {
                    item("s-sk") { SessionSkeleton() }
                } else if (filtered.isEmpty()) {
                    item("s-empty") {
                        EventEmpty(
                            if (query.isBlank()) "Sin sesiones" else "Sin resultados",
                            if (query.isBlank()) {
                                "A\u00fan no hay sesiones publicadas para este evento."
                            } else {
                                "Prueba con otro t\u00e9rmino de b\u00fasqueda."
                            },
                            icon = TablerIcons.CalendarEvent,
                        )
                    }
                } else {
                    // busy comes from agenda.inFlight, so only the session whose request is
                    // pending shows a spinner. The tap sends Unenroll or Enroll depending on the
                    // session's current enrolled flag.
                    items(filtered, key = { "s-" + it.sessionId }) { session ->
                        SessionCard(session, maxRegistered, session.sessionId == topPopularId, session.sessionId in agenda.inFlight) {
                            agendaModel.onIntent(
                                if (session.enrolled) NetworkingAgendaIntent.Unenroll(session.sessionId)
                                else NetworkingAgendaIntent.Enroll(session.sessionId)
                            )
                        }
                    }
                }
                // Copying the error to a local val lets the null check smart-cast it for the Text
                // below.
                val error = agenda.error
                if (error != null) {
                    item("s-err") {
                        Text(error, color = DalbeniaSummit.accent, fontSize = 13.sp)
                    }
                }
            }
        }
    }
}

// Segmented selector: one tappable card per tab, highlighting the selected one.
@Composable
private fun Segmented(tab: NetTab, onSelect: (NetTab) -> Unit) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // This overload offers only Conecta and Agenda, and weight(1f) gives each card an equal
        // width.
        listOf(NetTab.Conecta, NetTab.Agenda).forEach { t ->
            val selected = t == tab
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(Card14)
                    .background(if (selected) DalbeniaSummit.primarySoft else DalbeniaSummit.surface)
                    .border(1.dp, if (selected) DalbeniaSummit.primaryStrong.copy(alpha = 0.35f) else DalbeniaSummit.border, Card14)
                    .clickable { onSelect(t) }
                    .padding(vertical = 12.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Only Conecta and Agenda are listed, so any entry other than Conecta is labelled
                // "Agenda".
                Text(
                    if (t == NetTab.Conecta) "Conecta" else "Agenda",
                    color = if (selected) DalbeniaSummit.primaryStrong else DalbeniaSummit.textPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

/**
 * Shows one skeleton while the profile loads. Otherwise it switches between the compact read-only
 * card and the editable card, and adds the preferences shortcut when the test has questions.
 */
@Composable
private fun ProfileSection(
    state: NetworkingProfileUiState,
    test: NetworkingTestUiState,
    onProfile: (NetworkingProfileIntent) -> Unit,
    onPickCountry: () -> Unit,
    onOpenTest: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        if (state.loading) SkeletonRow(1)
        else {
            // Ya lo tengo → versión compacta (✓ completado + Editar). Editar → edición completa.
            var editing by remember { mutableStateOf(false) }
            // When a save finishes and saved turns true, editing resets, so a published profile
            // folds back to its compact card. editing is remembered inside the non-loading branch,
            // so a reload discards it and it starts as false again.
            LaunchedEffect(state.saved) { if (state.saved) editing = false }
            // An unpublished profile always gets the editable card, whatever editing says. Once
            // published, the pencil sets editing to true and the close button sets it back to
            // false.
            if (state.published && !editing) {
                IdentityCompact(state, test.tags) { editing = true }
            } else {
                ProfileCard(state, test.tags, onProfile, onPickCountry) { editing = false }
            }
            // Preferencias del test: se muestra siempre que haya preguntas.
            if (test.questions.isNotEmpty()) {
                PreferencesButton(test.questions.size, test.completeAnswered, onOpenTest)
            }
        }
    }
}

/**
 * Lays out a 52dp avatar, a one-line title, an optional two-line subtitle and a caller-supplied
 * action on one row. A null avatarUrl becomes an empty string for SpeakerAvatar.
 */
@Composable
private fun CardHeader(avatarUrl: String?, initials: String, title: String, subtitle: String, action: @Composable () -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
        SpeakerAvatar(initials, DalbeniaSummit.primaryStrong, avatarUrl.orEmpty(), 52)
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text(title, color = DalbeniaSummit.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (subtitle.isNotBlank()) Text(subtitle, color = DalbeniaSummit.textSecondary, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        action()
    }
}

/** Botón circular del header (lápiz de edición, etc.). */
@Composable
private fun HeaderCircleButton(
    icon: ImageVector,
    tint: Color,
    bg: Color,
    desc: String,
    onClick: () -> Unit,
) {
    // A 36dp circle clipped before the background and click, so both the fill and the ripple stay
    // round. The description becomes the icon's accessibility label.
    Box(
        modifier = Modifier
            .size(36.dp)
            .clip(CircleShape)
            .background(bg)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, desc, Modifier.size(18.dp), tint = tint)
    }
}

/** Tarjeta compacta del perfil en modo lectura: cabecera con avatar, nombre,
 *  headline y botón de edición, y debajo las etiquetas si hay alguna. */
@Composable
private fun IdentityCompact(profile: NetworkingProfileUiState, catalog: List<NetworkingTag>, onEdit: () -> Unit) {
    // A blank display name falls back to a fixed label, which is also what initialsOf works on for
    // the avatar.
    val name = profile.displayName.ifBlank { "Tu perfil" }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(3.dp, Card20)
            .summitCard(Card20)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        CardHeader(
            profile.avatarUrl,
            initialsOf(name),
            name,
            profile.headline,
            {
                HeaderCircleButton(
                    TablerIcons.Pencil, DalbeniaSummit.primaryStrong, DalbeniaSummit.primarySoft,
                    "Editar", onEdit,
                )
            },
        )
        // Tag keys are turned into labels through the test's tag catalog, and the chip area is
        // left out entirely when the profile has no tags.
        if (profile.tags.isNotEmpty()) TagChips(profile.tags, catalog)
    }
}

// ============================== Tarjeta de perfil ===========================

@Composable
private fun ProfileCard(
    state: NetworkingProfileUiState,
    tagCatalog: List<NetworkingTag>,
    onIntent: (NetworkingProfileIntent) -> Unit,
    onPickCountry: () -> Unit,
    onClose: () -> Unit,
) {
    // The fallback name only feeds the avatar initials, because this card's title is fixed text.
    val name = state.displayName.ifBlank { "Tú" }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(elevation = 3.dp, shape = Card20, clip = false)
            .summitCard(Card20)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Cabecera con cerrar (solo si ya está publicada).
        CardHeader(
            avatarUrl = state.avatarUrl,
            initials = initialsOf(name),
            title = "Tu tarjeta de networking",
            subtitle = "Compártela con la red del evento",
        ) {
            // The close button appears only once the profile is published. ProfileSection shows
            // this card whenever the profile is unpublished, so onClose would have no visible
            // effect before that.
            if (state.published) {
                HeaderCircleButton(
                    icon = TablerIcons.X,
                    desc = "Cerrar",
                    tint = DalbeniaSummit.textSecondary,
                    bg = DalbeniaSummit.trackBg,
                    onClick = onClose,
                )
            }
        }

        // Headline con contador "n/80".
        DalbeniaOutlinedField(
            value = state.headline,
            onValueChange = { if (it.length <= 80) onIntent(NetworkingProfileIntent.EditHeadline(it)) },
            label = "Arquitecto · siglas de tu universidad",
            enabled = !state.saving,
            trailing = {
                Text(
                    "${state.headline.length}/80",
                    color = DalbeniaSummit.textFaint, fontSize = 11.sp,
                )
            },
        )

        // LinkedIn — URL libre.
        DalbeniaOutlinedField(
            value = state.linkedinUrl,
            onValueChange = { onIntent(NetworkingProfileIntent.EditLinkedinUrl(it)) },
            label = "linkedin.com/in/tu-perfil",
            enabled = !state.saving,
            error = state.linkedinError,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
        )

        // Celular — fila código de país + número nacional.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Shows the flag and code for the current dial code. While saving, the click is
            // disabled like the text fields.
            CountryButton(
                dialCode = state.phoneCountryCode,
                enabled = !state.saving,
                onClick = onPickCountry,
            )
            // Every keystroke goes to the view model as an intent, and phoneError from state
            // appears under the field.
            DalbeniaOutlinedField(
                value = state.phoneNational,
                onValueChange = { onIntent(NetworkingProfileIntent.EditPhoneNational(it)) },
                label = "Celular",
                modifier = Modifier.weight(1f),
                enabled = !state.saving,
                error = state.phoneError,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            )
        }

        // Toggle "Visible en el match".
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text("Visible en el match", color = DalbeniaSummit.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                Text(
                    "Otros asistentes podrán descubrirte", color = DalbeniaSummit.textSecondary, fontSize = 12.sp,
                )
            }
            // Each toggle sends the new value as an intent, and the switch then shows whatever
            // discoverable the state holds.
            Switch(
                checked = state.discoverable,
                onCheckedChange = { onIntent(NetworkingProfileIntent.ToggleDiscoverable(it)) },
                enabled = !state.saving,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Color.White,
                    checkedTrackColor = DalbeniaSummit.primaryStrong,
                    uncheckedTrackColor = DalbeniaSummit.trackBg,
                ),
            )
        }

        // Tags elegidos.
        if (state.tags.isNotEmpty()) {
            // These are the profile's chosen tags, labelled from the test catalog. Unknown keys
            // fall back to a capitalized key.
            TagChips(tags = state.tags, catalog = tagCatalog)
        }

        // Publicar en la red.
        DalbeniaPrimaryButton(
            text = "Publicar en la red",
            onClick = { onIntent(NetworkingProfileIntent.Save) },
            enabled = state.canSave,
            loading = state.saving,
            style = DalbeniaButtonStyle.SolidPill,
            modifier = Modifier.fillMaxWidth(),
        )

        // The message depends only on saveFailed from state, so it stays until the view model
        // clears that flag.
        if (state.saveFailed) {
            Text("No se pudo guardar. Inténtalo de nuevo.", color = DalbeniaSummit.accent, fontSize = 12.sp)
        }
    }
}

@Composable
private fun CountryButton(dialCode: String, enabled: Boolean, onClick: () -> Unit) {
    // The flag is found by matching the dial code, and if several entries share a code the first
    // one in COUNTRIES wins.
    val country = COUNTRIES.firstOrNull { it.dialCode == dialCode }
    Row(
        modifier = Modifier
            .height(64.dp)
            .clip(Card14)
            .background(DalbeniaSummit.surface)
            .border(1.5.dp, DalbeniaSummit.border, Card14)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Unknown or blank dial codes fall back to Peru (+51)
        Text(flagEmoji(country?.iso ?: "PE"), fontSize = 20.sp)
        // The shown code has the same blank fallback as the flag, so an empty state still reads as
        // a full country code.
        Text(dialCode.ifBlank { "+51" }, color = DalbeniaSummit.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        Text("▾", color = DalbeniaSummit.textFaint, fontSize = 12.sp)
    }
}

/**
 * The wording changes once the test is completed. Before that, the subtitle gives the number of
 * questions to answer, and the whole row opens the test.
 */
@Composable
private fun PreferencesButton(count: Int, isCompleted: Boolean, onOpen: () -> Unit) {
    val title = if (isCompleted) "Editar mis preferencias" else "✨ Mejora tus matches"
    val subtitle = if (isCompleted) "Ajusta tus respuestas cuando quieras" else "Responde $count preguntas de preferencias"
    val action = if (isCompleted) "Cambiar ▸" else "Responder ▸"

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(Card18)
            .background(DalbeniaSummit.primarySoft)
            .border(1.dp, DalbeniaSummit.borderStrong, Card18)
            .clickable(onClick = onOpen)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = DalbeniaSummit.primaryInk, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Text(subtitle, color = DalbeniaSummit.textSecondary, fontSize = 12.sp)
        }
        Text(action, color = DalbeniaSummit.primaryStrong, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

// Summit-styled card showing a person's name, headline, match percentage and a connect button.
@Composable
internal fun MatchCard(
    match: NetworkingMatch,
    onConnect: () -> Unit,
    onOpen: () -> Unit,
) {
    // Only the header row opens the compatibility view, and the full-width button is a separate
    // connect action, so the two taps never overlap.
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .summitCard(shape = Card20)
                .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onOpen),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Avatar con dot verde.
            Box(contentAlignment = Alignment.TopStart) {
                SpeakerAvatar(
                    initialsOf(match.name),
                    avatarColorFor(match.name),
                    match.photoUrl,
                    size = 52,
                )
                // A 12dp surface-coloured circle behind an 8dp green one leaves a 2dp ring, which
                // sets the dot apart from the avatar it overlaps.
                Box(
                    modifier =
                        Modifier
                            .align(Alignment.BottomEnd)
                            .size(12.dp)
                            .clip(Chip)
                            // Anillo surface alrededor del dot.
                            .background(DalbeniaSummit.surface),
                    contentAlignment = Alignment.Center,
                ) {
                    Box(
                        modifier =
                            Modifier
                                .size(8.dp)
                                .clip(Chip)
                                .background(DalbeniaSummit.success),
                    )
                }
            }
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Text(
                    text = match.name,
                    fontSize = 16.sp,
                    color = DalbeniaSummit.textPrimary,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                if (match.headline.isNotBlank()) {
                    Text(
                        text = match.headline,
                        fontSize = 13.sp,
                        color = DalbeniaSummit.textSecondary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // A match percent of zero or below hides the chip instead of showing "0%".
            if (match.matchPercent > 0) {
                Text(
                    text = "${match.matchPercent}%",
                    modifier =
                        Modifier
                            .clip(Chip)
                            .background(DalbeniaSummit.primarySoft)
                            .padding(horizontal = 10.dp, vertical = 5.dp),
                    fontSize = 14.sp,
                    color = DalbeniaSummit.primaryStrong,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
        DalbeniaPrimaryButton(
            text = "Conectar",
            onClick = onConnect,
            modifier = Modifier.fillMaxWidth(),
            style = DalbeniaButtonStyle.SolidPill,
        )
    }
}

/** One networking session: status chips, title, schedule line, popularity bar and join button. */
@Composable
internal fun SessionCard(
    s: NetworkingSession,
    maxRegistered: Int,
    popular: Boolean,
    busy: Boolean,
    onToggle: () -> Unit,
) {
    // A capacity of 0 or below means the session is uncapped, so it can never be full and the bar
    // scales against the busiest session.
    val hasCapacity = s.capacity > 0
    // Full means registrations have reached or passed a positive capacity, so 30 of 30 or 31 of 30
    // both count as full.
    val full = hasCapacity && s.registered >= s.capacity
    // Fill relative to capacity, or to the busiest session when there is no capacity.
    val frac = s.registered / (if (hasCapacity) s.capacity.toFloat() else maxRegistered.toFloat())
    Column(
        modifier = Modifier.fillMaxWidth().summitCard(Card18).padding(15.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The full chip takes priority, so a popular session that has filled up shows only
            // "Lleno".
            if (full) {
                Text(
                    text = "Lleno",
                    modifier = Modifier
                        .clip(Chip)
                        .background(DalbeniaSummit.accent)
                        .padding(horizontal = 9.dp, vertical = 3.dp),
                    color = Color.White,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                )
            } else if (popular) {
                Text(
                    text = "\ud83d\udd25 Popular",
                    modifier = Modifier
                        .clip(Chip)
                        .background(DalbeniaSummit.primarySoft)
                        .padding(horizontal = 9.dp, vertical = 3.dp),
                    color = DalbeniaSummit.accent,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            // Locale.ROOT keeps the upper-casing the same on every device language, so locale
            // rules such as the Turkish dotted i don't change the label.
            if (s.type.isNotBlank()) {
                Text(
                    text = s.type.uppercase(Locale.ROOT),
                    color = DalbeniaSummit.primaryInk,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(
                    text = s.title,
                    color = DalbeniaSummit.textPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // take(16) keeps the date and the hours and minutes of an ISO local date-time, and
                // the T separator becomes a space. Blank parts are dropped, so a session with no
                // location shows only its time.
                val meta = listOf(s.startsAt.take(16).replace("T", " "), s.location)
                    .filter { it.isNotBlank() }
                    .joinToString(" \u00b7 ")
                if (meta.isNotBlank()) {
                    Text(
                        text = meta,
                        color = DalbeniaSummit.textSecondary,
                        fontSize = 12.sp,
                    )
                }
                PopularityBar(frac)
                Text(
                    text = when {
                        // With capacity 30: 30 registered gives "Lleno · 30/30 cupos" and 12 gives
                        // "12/30 · quedan 18". Uncapped with 4 gives "4 van", and with none the
                        // invitation text shows.
                        hasCapacity && full -> "Lleno \u00b7 ${s.registered}/${s.capacity} cupos"
                        hasCapacity -> "${s.registered}/${s.capacity} \u00b7 quedan ${s.capacity - s.registered}"
                        s.registered > 0 -> "${s.registered} van"
                        else -> "S\u00e9 el primero en unirte"
                    },
                    color = DalbeniaSummit.textFaint,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
            // The button gets full so it can block new sign-ups while still letting an enrolled
            // person leave.
            JoinButton(s.enrolled, full, busy, onToggle)
        }
    }
}

/** Barra de "popularidad" animada. */
@Composable
private fun PopularityBar(fraction: Float) {
    // The target is clamped to 0..1 before animating, so over-capacity or scale overshoots never
    // draw past the track. Changes ease over 420 ms.
    val animated by animateFloatAsState(
        targetValue = fraction.coerceIn(0f, 1f),
        animationSpec = tween(durationMillis = 420),
        label = "popbar",
    )
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(7.dp)
            .clip(Chip)
            .background(DalbeniaSummit.trackBg),
        contentAlignment = Alignment.TopStart,
    ) {
        // With nothing to show, the gradient box is not composed and only the grey track is drawn.
        if (animated > 0f) {
            Box(
                modifier = Modifier
                    .fillMaxWidth(animated)
                    .height(7.dp)
                    .clip(Chip)
                    .background(
                        Brush.horizontalGradient(listOf(DalbeniaSummit.primaryStrong, DalbeniaSummit.secondary)),
                    ),
            )
        }
    }
}

/** Botón Unirme / Unido ✓. */
@Composable
private fun JoinButton(enrolled: Boolean, full: Boolean, busy: Boolean, onClick: () -> Unit) {
    // Only people who aren't enrolled are blocked by a full session. An enrolled person can still
    // tap to leave a full session, and any pending request disables the button.
    val blocked = full && !enrolled
    val enabled = !busy && !blocked
    val container = when {
        enrolled -> DalbeniaSummit.primarySoft
        else -> DalbeniaSummit.primaryStrong
    }
    val content = when {
        enrolled -> DalbeniaSummit.primaryInk
        else -> Color.White
    }
    Button(
        onClick = onClick,
        enabled = enabled,
        shape = Chip,
        colors = ButtonDefaults.buttonColors(
            containerColor = container,
            contentColor = content,
            disabledContainerColor = DalbeniaSummit.trackBg,
            disabledContentColor = DalbeniaSummit.textFaint,
        ),
        contentPadding = PaddingValues(horizontal = 18.dp, vertical = 10.dp),
    ) {
        // While busy the button is disabled, so the spinner sits on the disabled container colour.
        // The label's three cases match the enabled and blocked rules above.
        if (busy) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                color = DalbeniaSummit.primaryInk,
                strokeWidth = 2.dp,
            )
        } else {
            Text(
                text = when {
                    enrolled -> "Unido ✓"
                    blocked -> "Lleno"
                    else -> "Unirme"
                },
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/** Cabecera de sección con subtítulo. */
@Composable
internal fun SectionTitle(title: String, subtitle: String, trailing: @Composable () -> Unit) {
    // The title and subtitle take the remaining width, so the trailing slot keeps its natural size
    // at the right.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(1.dp)) {
            SectionHeader(title = title)
            Text(subtitle, color = DalbeniaSummit.textSecondary, fontSize = 13.sp)
        }
        trailing()
    }
}

@Composable
private fun CountPill(text: String) {
    // Reuses StatPill with the text as its value and an empty content lambda, so only the text is
    // drawn.
    StatPill(
        value = text,
        background = DalbeniaSummit.primarySoft,
        contentColor = DalbeniaSummit.primaryInk,
    ) { }
}

@Composable
internal fun TagChip(label: String, on: Boolean) {
    Text(
        text = label,
        modifier = Modifier
            .clip(Chip)
            .background(if (on) DalbeniaSummit.primaryStrong else DalbeniaSummit.primarySoft)
            .padding(horizontal = 10.dp, vertical = 4.dp),
        color = if (on) Color.White else DalbeniaSummit.primaryInk,
        fontSize = 11.sp,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
    )
}

@Composable
private fun TagChips(
    tags: List<String>,
    catalog: List<NetworkingTag> = emptyList(),
    highlight: Set<String> = emptySet(),
    horizontal: Boolean = false,
) {
    /** Label for a tag key from the catalog, or the key with its first letter capitalized. */
    fun labelFor(key: String): String =
        catalog.firstOrNull { it.key == key }?.label
            ?: key.replaceFirstChar { it.uppercase() }

    if (horizontal) {
        LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The LazyRow path uses index-based items, so labelFor and the highlight check run per
            // visible index.
            items(tags.size) { TagChip(label = labelFor(tags[it]), on = tags[it] in highlight) }
        }
    } else {
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // FlowRow wraps chips onto new lines and composes all of them at once, which suits the
            // short tag lists of a profile.
            tags.forEach { TagChip(label = labelFor(it), on = it in highlight) }
        }
    }
}

// ─── Skeletons ──────────────────────────────────────────────────────────────
@Composable
internal fun SkeletonRow(count: Int = 2) {
    // Draws count empty card placeholders inside one shimmer provider, so they all share the same
    // shimmer.
    ProvideShimmer {
        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
            repeat(count) {
                SkeletonCard(
                    shape = Card18,
                    padding = 15.dp,
                    content = { },
                )
            }
        }
    }
}

private fun readNetTab(state: MutableState<NetTab>): NetTab = state.value

private fun readText(state: MutableState<String>): String = state.value

private fun readFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * The sheet content is given the portal's haze state and dismiss callback, so the connect sheet
 * can close itself when done.
 */
internal fun SheetPortal.showConnect(member: NetworkingMatch) {
    show { haze, dismiss -> showConnectContent(member, haze, dismiss) }
}

@Composable
private fun showConnectContent(member: NetworkingMatch, haze: HazeState, dismiss: () -> Unit) {
    // Full phone number reduced to its digits only
    val digits = (member.phoneCountryCode + member.phoneNational).filter { ch -> ch.isDigit() }
    // Only the digits of the joined country code and national number are passed on, so "+12" and
    // "3 4" become "1234".
    ConnectSheet(
        name = member.name,
        phoneFull = digits,
        linkedinUrl = member.linkedinUrl,
        haze = haze,
        onDone = dismiss,
    )
}

/**
 * The portal itself is passed along, so the compatibility sheet can open the connect sheet through
 * the same portal.
 */
internal fun SheetPortal.showCompatibility(member: NetworkingMatch) {
    show { haze, dismiss -> showCompatibilityContent(member, this, haze, dismiss) }
}

@Composable
private fun showCompatibilityContent(
    member: NetworkingMatch,
    portal: SheetPortal,
    haze: HazeState,
    dismiss: () -> Unit,
) {
    // Keyed on portal and member, the lambda stays the same across recompositions. It opens
    // connect as a new sheet and doesn't dismiss this one.
    val onConnect = remember(portal, member) { { portal.showConnect(member) } }
    CompatibilitySheet(member, haze, onConnect, dismiss)
}

/**
 * The model is captured in the content lambda, so the picker sends its result straight to the
 * profile view model.
 */
private fun showCountry(portal: SheetPortal, viewModel: NetworkingProfileViewModel) {
    portal.show { haze, dismiss -> showCountryContent(viewModel, haze, dismiss) }
}

@Composable
private fun showCountryContent(
    viewModel: NetworkingProfileViewModel,
    haze: HazeState,
    dismiss: () -> Unit,
) {
    // The intent is sent before dismiss, so the new dial code is already in state when the sheet
    // closes. Keying on dismiss rebuilds the lambda if the portal supplies a new one.
    val onCountry = remember(viewModel, dismiss) {
        { picked: Country ->
            viewModel.onIntent(NetworkingProfileIntent.EditPhoneCountryCode(picked.dialCode))
            dismiss()
        }
    }
    CountryPickerSheet(onCountry, haze, dismiss)
}

/**
 * The portal stores the content lambda when the sheet opens, so the sheet collects the view model
 * state inside showTestContent to keep showing live answers.
 */
private fun showTest(portal: SheetPortal, viewModel: NetworkingTestViewModel) {
    portal.show { haze, dismiss -> showTestContent(viewModel, haze, dismiss) }
}

@Composable
private fun showTestContent(
    viewModel: NetworkingTestViewModel,
    haze: HazeState,
    dismiss: () -> Unit,
) {
    // The sheet collects the test state itself, so answers given in the sheet show up at once even
    // though the tab captured nothing.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Remembering the method reference keyed on the view model gives TestSheet a stable callback
    // across recompositions.
    val onIntent = remember(viewModel) { viewModel::onIntent }
    TestSheet(state, onIntent, haze, dismiss)
}

/** Label of a tag key in the catalog, or the key with its first letter capitalized. */
internal fun tagLabelFor(catalog: List<Any?>, key: String): String =
    catalog.filterIsInstance<NetworkingTag>().firstOrNull { it.key == key }?.label
        ?: key.replaceFirstChar { it.uppercase() }

/* ── Piezas del tab con búsqueda (sus lambdas están en ComposableSingletonsNetworkingTabKt) ─── */

@Composable
private fun LazyItemScope.AgendaHeader() = ComposableSingletonsNetworkingTabKt.agendaHeader(this)

@Composable
private fun LazyItemScope.MatchSkeleton() = ComposableSingletonsNetworkingTabKt.matchSkeleton(this)

@Composable
private fun LazyItemScope.MatchEmpty() = ComposableSingletonsNetworkingTabKt.matchEmpty(this)

@Composable
private fun LazyItemScope.SessionSkeleton() = ComposableSingletonsNetworkingTabKt.sessionSkeleton(this)

/* ── Piezas Net* del tab Conecta | Rodadas | Agenda ─────────────────────────────────────── */

/** Colores de texto del tab. */
private object NetTokens {
    // Aliases of the summit text colours, so the Net pieces name their three text shades in one
    // place.
    val Ink = DalbeniaSummit.textPrimary
    val Sub = DalbeniaSummit.textSecondary
    val Mute = DalbeniaSummit.textFaint
}

/** Cuántos elementos muestra cada pestaña del selector. */
private data class NetSegCounts(val conecta: Int, val rodadas: Int, val agenda: Int)

/** Texto de un estado vacío. */
private data class NetEmpty(val message: String)

/** Selector `Conecta | Rodadas | Agenda`, cada pestaña con su cantidad. */
@Composable
private fun NetSegmented(selected: NetTab, onSelect: (NetTab) -> Unit, counts: NetSegCounts) {
    /**
     * Each tab gets an equal weighted pill whose label is the enum constant's name and its count,
     * for example "Agenda · 7".
     */
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        NetTab.entries.forEach { t ->
            val on = t == selected
            // This when has no else branch, so it compiles only while it covers every NetTab
            // entry. A new entry must be given a count here.
            val count = when (t) {
                NetTab.Conecta -> counts.conecta
                NetTab.Rodadas -> counts.rodadas
                NetTab.Agenda -> counts.agenda
            }
            Text(
                "${t.name} · $count",
                modifier = Modifier
                    .weight(1f)
                    .clip(Chip)
                    .background(if (on) DalbeniaSummit.primaryStrong else DalbeniaSummit.primarySoft)
                    .clickable { onSelect(t) }
                    .padding(vertical = 10.dp),
                color = if (on) Color.White else DalbeniaSummit.primaryInk,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/** Tarjeta base del tab; [shadow] la eleva un poco. */
@Composable
private fun NetCard(modifier: Modifier = Modifier, shadow: Boolean = false, content: @Composable () -> Unit) {
    // The caller's modifier is applied after the card background and before the padding, so a
    // clickable from the caller covers the whole card, padding included.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (shadow) Modifier.shadow(3.dp, Card18) else Modifier)
            .summitCard(Card18)
            .then(modifier)
            .padding(15.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) { content() }
}

/** Cabecera de Conecta: la próxima sesión y el acceso al test de preferencias. */
@Composable
private fun NetHeroCta(
    sessionTitle: String?,
    sessionTime: String?,
    assigned: Int,
    total: Int,
    awaiting: Int?,
    total2: Int?,
    completeAnswered: Boolean,
    onTest: () -> Unit,
) {
    // The session card appears only when there is a next session. The preferences button appears
    // only when total is positive.
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        if (sessionTitle != null) {
            NetCard(shadow = true) {
                Text(sessionTitle, color = NetTokens.Ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                // With 12 registered and capacity 40 this reads "12/40". A missing or zero
                // capacity gives "12 van", and the null time and count are dropped, so the line
                // may come out empty.
                val meta = listOfNotNull(
                    sessionTime?.take(16)?.replace("T", " "),
                    awaiting?.let { if (total2 != null && total2 > 0) "$it/$total2" else "$it van" },
                ).joinToString(" · ")
                Text(meta, color = NetTokens.Sub, fontSize = 12.sp)
            }
        }
        // Sin preguntas no hay test que ofrecer.
        if (total > 0) PreferencesButton(assigned, completeAnswered, onTest)
    }
}

/** Título de sección con una insignia a la derecha. */
@Composable
private fun NetTimelineHeader(title: String, badge: String) {
    // The title takes all spare width, which keeps the badge at the right edge.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(title, modifier = Modifier.weight(1f), color = NetTokens.Ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        CountPill(badge)
    }
}

/** Quienes ya respondieron: una fila por persona; tocarla la abre. */
@Composable
private fun NetAnsweredSection(
    title: String,
    users: List<NetworkingMatch>,
    totalCount: Int,
    highlightedUserId: String,
    onRefresh: () -> Unit,
    onOpen: (NetworkingMatch) -> Unit,
) {
    // All rows are composed at once inside a single lazy item, because forEach runs within one
    // Column.
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The header badge shows the totalCount the caller passes, not the number of rows in
            // users.
            Box(Modifier.weight(1f)) { NetTimelineHeader(title, "$totalCount") }
            Text("↻", color = NetTokens.Mute, fontSize = 18.sp, modifier = Modifier.clickable(onClick = onRefresh).padding(start = 10.dp))
        }
        users.forEach { u ->
            NetCard(modifier = Modifier.clickable { onOpen(u) }) {
                // The row whose attendeeId equals highlightedUserId is drawn in the primary
                // colour, and with "" no row matches.
                Text(
                    u.name,
                    color = if (u.attendeeId == highlightedUserId) DalbeniaSummit.primaryStrong else NetTokens.Ink,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
                if (u.headline.isNotBlank()) Text(u.headline, color = NetTokens.Sub, fontSize = 12.sp)
            }
        }
    }
}

/** Sección sin contenido todavía: título y una nota. */
@Composable
private fun NetComingSoonSection(title: String, note: String) {
    // A plain card with a bold title over a note, used for the empty Rodadas message.
    NetCard {
        Text(title, color = NetTokens.Ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Text(note, color = NetTokens.Sub, fontSize = 13.sp)
    }
}

/** Dos tarjetas esqueleto mientras carga. */
@Composable
private fun NetLoadingPair() = SkeletonRow(2)

/** El error de la agenda con su reintento. */
@Composable
private fun NetCardError(detail: String?, onRetry: () -> Unit) {
    NetCard {
        // A null detail falls back to a generic message. The retry text is the only tappable part.
        Text(detail ?: "No pudimos cargar la agenda.", color = DalbeniaSummit.accent, fontSize = 13.sp)
        Text(
            "Reintentar",
            modifier = Modifier.clickable(onClick = onRetry),
            color = DalbeniaSummit.primaryStrong,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

@Composable
private fun NetCardEmpty(empty: NetEmpty) {
    // Wrapping the message in NetEmpty keeps the empty-state text apart from other strings at the
    // call site.
    NetCard { Text(empty.message, color = NetTokens.Sub, fontSize = 13.sp) }
}

/** Título de la agenda, ordenada por inscritos. */
@Composable
private fun NetMaioriaTitle() {
    // The heading matches the descending sort of sessions by registrations in the Agenda tab.
    Text("Donde va la mayoría", color = NetTokens.Ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
}

/** Tarjeta de un match: "Conectar" abre el contacto; la cabecera, la compatibilidad. */
@Composable
private fun NetMatchCard(match: NetworkingMatch, onOpen: () -> Unit) {
    // "Conectar" opens the contact sheet directly. The header tap first runs onOpen, which in the
    // Conecta tab sets the highlighted user, and then opens the compatibility sheet.
    val portal = LocalSheetPortal.current
    MatchCard(match, { portal.showConnect(match) }) {
        onOpen()
        portal.showCompatibility(match)
    }
}

/** Fila de la agenda: sesión, hora y lugar, barra de inscritos frente a la más concurrida. */
@Composable
private fun NetAgendaSessionRow(session: NetworkingSession, maxRegistered: Int, isTop: Boolean, onClick: () -> Unit) {
    // The whole card opens the session sheet, and the fire mark and "Unido ✓" come from isTop and
    // enrolled.
    NetCard(modifier = Modifier.clickable(onClick = onClick)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                (if (isTop) "🔥 " else "") + session.title,
                modifier = Modifier.weight(1f),
                color = NetTokens.Ink,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            )
            if (session.enrolled) Text("Unido ✓", color = DalbeniaSummit.primaryStrong, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
        Text(
            listOf(session.startsAt.take(16).replace("T", " "), session.location).filter { it.isNotBlank() }.joinToString(" · "),
            color = NetTokens.Sub,
            fontSize = 12.sp,
        )
        // Unlike SessionCard, this bar always scales against the busiest session, so with 6
        // registered and a maximum of 12 it fills half whatever the capacity.
        PopularityBar(session.registered / maxRegistered.toFloat())
        // A positive capacity shows registered over capacity, and otherwise only the count with
        // "van".
        Text(
            if (session.capacity > 0) "${session.registered}/${session.capacity}" else "${session.registered} van",
            color = NetTokens.Mute,
            fontSize = 12.sp,
        )
    }
}

/** Hoja de una sesión de la agenda: su tarjeta con el botón para unirse o salir. */
@Composable
private fun AgendaSessionSheet(sessionId: String, vm: NetworkingAgendaViewModel, haze: HazeState, dismiss: () -> Unit) {
    // The sheet looks up its session by id in the live agenda state, so enrolling or a refresh
    // redraws it. If the session leaves the list, the card disappears but the error text can still
    // show.
    val agenda by vm.state.collectAsStateWithLifecycle()
    DalbeniaBlurSheet(hazeState = haze, onDismiss = dismiss) {
        Column(Modifier.fillMaxWidth().padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            agenda.sessions.firstOrNull { it.sessionId == sessionId }?.let { s ->
                SessionCard(s, agenda.sessions.maxOf { it.registered }.coerceAtLeast(1), false, sessionId in agenda.inFlight) {
                    vm.onIntent(
                        if (s.enrolled) NetworkingAgendaIntent.Unenroll(sessionId)
                        else NetworkingAgendaIntent.Enroll(sessionId)
                    )
                }
            }
            agenda.error?.let { Text(it, color = DalbeniaSummit.accent, fontSize = 13.sp) }
        }
    }
}

/** Rodadas: la hoja de una sesión con enquetes activas. */
private fun SheetPortal.showPolls(title: String) = show { haze, dismiss ->
    DalbeniaBlurSheet(hazeState = haze, onDismiss = dismiss) {
        // The sheet shows only a heading and the session title, which come from the title passed
        // to showPolls.
        Column(Modifier.fillMaxWidth().padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("🗳 Rodadas de conversa", color = NetTokens.Sub, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Text(title, color = NetTokens.Ink, fontSize = 19.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/** Quien ya respondió: su contacto, como en "Conectar". */
@Suppress("UNUSED_PARAMETER")
private fun SheetPortal.showChatUser(user: NetworkingMatch, eventName: String, eventDay: String, eventTime: String) =
    showConnect(user)
