package com.dalbenia.mobile.feature.home.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.components.graph.KnowledgeGraphWebView
import com.dalbenia.mobile.feature.home.KnowledgeGraphViewModel
import compose.icons.TablerIcons
import compose.icons.tablericons.ChevronLeft

/** The user's knowledge graph: a header with back, the stats line and the graph drawn by [KnowledgeGraphWebView]. */
@Composable
fun KnowledgeGraphScreen(viewModel: KnowledgeGraphViewModel, onBack: () -> Unit) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    LaunchedEffect(Unit) { viewModel.load() }
    Column(Modifier.fillMaxSize().background(DalbeniaSummit.bg).windowInsetsPadding(WindowInsets.statusBars)) {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier.size(38.dp).clip(CircleShape).background(DalbeniaSummit.primarySoft).clickable(onClick = onBack),
                contentAlignment = Alignment.Center,
            ) {
                Icon(TablerIcons.ChevronLeft, contentDescription = "Volver", modifier = Modifier.size(20.dp), tint = DalbeniaSummit.primaryInk)
            }
            Spacer(Modifier.width(12.dp))
            Text("Tu mapa de conocimiento", color = DalbeniaSummit.textPrimary, fontSize = 19.sp, fontWeight = FontWeight.Bold)
        }
        val graph = state.graph
        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            when {
                graph != null -> Column(Modifier.fillMaxSize()) {
                    val s = graph.stats
                    Text(
                        "${s.conceptsExplored} conceptos explorados · ${s.mastered} dominados · ${s.ejesCovered}/${s.ejesTotal} ejes",
                        color = DalbeniaSummit.textSecondary, fontSize = 13.sp, modifier = Modifier.padding(horizontal = 16.dp),
                    )
                    KnowledgeGraphWebView(graph.json, Modifier.weight(1f).fillMaxWidth())
                }
                state.failed -> Text("No pudimos cargar tu mapa. Intenta más tarde.", color = DalbeniaSummit.textSecondary, fontSize = 15.sp)
                else -> CircularProgressIndicator(color = DalbeniaSummit.primary)
            }
        }
    }
}
