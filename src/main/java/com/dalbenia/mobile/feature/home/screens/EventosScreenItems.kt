/*
 * Pieces for the Eventos screen's lists. A row of the people grid opens a person through
 * EventosViewModel. Two fixed empty-state messages cover people and sponsors, and a centered
 * shimmer stands in for the floor plan while it loads.
 */
package com.dalbenia.mobile.feature.home.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.dalbenia.mobile.domain.model.EventSpeaker
import com.dalbenia.mobile.feature.home.EventosViewModel
import com.dalbenia.mobile.feature.home.components.eventos.EventEmpty
import com.dalbenia.mobile.feature.home.components.eventos.people.PersonCard
import com.dalbenia.mobile.feature.home.components.loading.ShimmerBox

import compose.icons.TablerIcons
import compose.icons.tablericons.BuildingStore
import compose.icons.tablericons.Users

import org.koin.compose.viewmodel.koinViewModel

/**
 * Una fila de la grilla de personas (una o dos tarjetas). Tocar una tarjeta abre su detalle a
 * través del [EventosViewModel] de la pantalla.
 */
@Composable
fun PeopleRowContent(people: List<EventSpeaker>, viewModel: EventosViewModel = koinViewModel()) {
    // With the default argument, koinViewModel() returns the EventosViewModel of the current
    // ViewModelStoreOwner, so it is the screen's instance only when both share that owner.
    // IntrinsicSize.Min sets the row to the height of its tallest card, and fillMaxHeight
    // stretches each card to match.
    Row(
        modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Every card gets the same weight, so two cards split the width in half and three would
        // take a third each. An empty list leaves only the spacer, which is a blank row.
        people.forEach { person ->
            PersonCard(
                person = person,
                modifier = Modifier.weight(1f).fillMaxHeight().clickable { viewModel.openPerson(person) },
            )
        }
        // A lone card keeps half the width.
        if (people.size < 2) Spacer(Modifier.weight(1f))
    }
}

@Composable
fun PeopleEmpty() {
    // Shown when the search or filters leave nobody; it differs from SponsorsEmpty only in its
    // text and icon.
    EventEmpty(
        title = "Sin resultados",
        description = "Nadie coincide con la búsqueda o los filtros elegidos.",
        icon = TablerIcons.Users,
    )
}

@Composable
fun SponsorsEmpty() {
    EventEmpty(
        title = "Sin auspiciadores",
        description = "Este evento aún no publica a sus auspiciadores.",
        icon = TablerIcons.BuildingStore,
    )
}

/** Marcador del plano mientras carga la imagen: una placa centrada del tamaño dado. */
@Composable
fun FloorPlanShimmer(width: Dp, height: Dp) {
    // The box fills all the space it is given and centers the placeholder, leaving the space
    // around the shimmer empty.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        ShimmerBox(modifier = Modifier.size(width = width, height = height), shape = RoundedCornerShape(12.dp))
    }
}
