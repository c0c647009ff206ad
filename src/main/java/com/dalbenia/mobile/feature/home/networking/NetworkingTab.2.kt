package com.dalbenia.mobile.feature.home.networking

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.components.sheet.LocalSheetPortal
import com.dalbenia.mobile.feature.home.components.eventos.EventEmpty
import com.dalbenia.mobile.feature.home.components.eventos.EventSearchField
import compose.icons.TablerIcons
import compose.icons.tablericons.CalendarEvent

/* ── Tabs ────────────────────────────────────────────────────────────────────── */

/** Las dos pestañas de networking, con su etiqueta visible. */
private enum class NetTab(val label: String) {
    Conecta("Conecta"),
    Sessions("Sesiones"),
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
    val portal = LocalSheetPortal.current

    // remember has no keys, so these models live as long as this composition. A new eventId or
    // userId reuses the same instances.
    val profileModel = remember { NetworkingProfileViewModel() }
    val matchModel = remember { NetworkingMatchViewModel() }
    val agendaModel = remember { NetworkingAgendaViewModel() }
    val testModel = remember { NetworkingTestViewModel() }

    val profile by profileModel.uiState.collectAsState()
    val test by testModel.uiState.collectAsState()
    val match by matchModel.uiState.collectAsState()
    val agenda by agendaModel.uiState.collectAsState()

    var tab by remember { mutableStateOf(NetTab.Conecta) }
    // query lives outside the tab branch, so the search text survives switching to Conecta and
    // back.
    var query by remember { mutableStateOf("") }

    // Each sheet gets the same model instance this tab collects, so its changes show up here.
    fun showCountry() {
        portal.show { CountrySheet(profileModel) }
    }

    fun showTest() {
        portal.show { TestSheet(testModel) }
    }

    val sessions = agenda.sessions

    Box(modifier = modifier.fillMaxSize()) {
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            item("seg") {
                Segmented(tab) { tab = it }
            }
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
                item("conn-head") {
                    SectionTitle("Conecta", "Asistentes con tus mismos intereses") {
                        // The pill is hidden when there are no matches, so it never reads "0
                        // afines".
                        if (match.matches.isNotEmpty()) {
                            CountPill("${match.matches.size} afines")
                        }
                    }
                }
                if (match.loading) {
                    item("m-sk") { MatchSkeleton() }
                } else if (match.matches.isEmpty()) {
                    item("m-empty") { MatchEmpty() }
                } else {
                    // Keys get an "m-" prefix so they cannot collide with the fixed item keys or
                    // the "s-" session keys. LazyColumn keys must be unique, so two matches with
                    // the same attendeeId would make it throw.
                    items(match.matches, key = { "m-" + it.attendeeId }) { item ->
                        MatchCard(item, portal)
                    }
                }
            } else {
                item("ag-head") { AgendaHeader() }
                item("ag-search") {
                    EventSearchField(query, { query = it }, "Buscar sesi\u00f3n")
                }
                // Filtro local por título, sin distinguir mayúsculas.
                val filtered = sessions.filter { it.title.contains(query, ignoreCase = true) }
                // Loading is checked before emptiness. Otherwise the empty list seen while loading
                // would show "Sin sesiones" instead of the skeleton.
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
                    // The "s-" prefix keeps session keys apart from match keys. A repeated
                    // sessionId would break key uniqueness.
                    items(filtered, key = { "s-" + it.sessionId }) { session ->
                        SessionCard(session, eventId, userId, agendaModel, agenda)
                    }
                }
                // The error row is added after whichever branch ran. It can therefore appear under
                // the skeleton, the empty state or the session list.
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
