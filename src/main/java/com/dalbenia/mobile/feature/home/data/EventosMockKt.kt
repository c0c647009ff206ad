@file:JvmName("EventosMockKt")

package com.dalbenia.mobile.feature.home.data

import com.dalbenia.mobile.feature.home.state.AgendaDay
import com.dalbenia.mobile.feature.home.state.AgendaSession
import com.dalbenia.mobile.feature.home.state.EventosMockData
import com.dalbenia.mobile.feature.home.state.Speaker
import com.dalbenia.mobile.feature.home.state.SummitEvent
import com.dalbenia.mobile.feature.home.state.Track

/**
 * AI Summit 2026: evento, agenda de 2 días con conferencias/talleres/paneles,
 * fechas y speakers.
 */
val EVENTOS_MOCK = EventosMockData(
    event = SummitEvent(
        title = "AI Summit 2026",
        tagline = "El encuentro de IA aplicada a Arquitectura, Ingeniería y Construcción.",
        dateRange = "18–19 Junio 2026",
        location = "Madrid · IFEMA",
        days = 16, hours = 8, minutes = 42,
    ),
    agenda = listOf(
        AgendaDay("Día 1", "18 Jun", listOf(
            AgendaSession("09:00", "Apertura: el futuro de la IA en AEC", "Valentina Ríos", Track.Keynote),
            AgendaSession("10:30", "Prompt engineering para oficinas técnicas", "Diego Salas", Track.Taller),
            AgendaSession("12:00", "IA generativa en diseño paramétrico", "Lucía Fernández", Track.Keynote),
            AgendaSession("16:00", "Panel: ética y datos en proyectos AEC", "Equipo DALBENIA", Track.Panel),
        )),
        AgendaDay("Día 2", "19 Jun", listOf(
            AgendaSession("09:30", "Automatización de flujos con agentes IA", "Mateo Duarte", Track.Taller),
            AgendaSession("11:00", "Visión computacional en obra", "Carla Méndez", Track.Keynote),
            AgendaSession("13:00", "Panel: el rol del ingeniero + IA", "Invitados", Track.Panel),
            AgendaSession("17:00", "Cierre + certificación Summit", "DALBENIA", Track.Keynote),
        )),
    ),
    speakers = listOf(
        Speaker("Valentina Ríos", "Lead AI · DALBENIA", "VR"),
        Speaker("Diego Salas", "BIM + IA", "DS"),
        Speaker("Lucía Fernández", "Diseño computacional", "LF"),
        Speaker("Mateo Duarte", "Automatización", "MD"),
        Speaker("Carla Méndez", "Computer Vision", "CM"),
    ),
)
