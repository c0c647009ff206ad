@file:JvmName("RutaMockKt")

package com.dalbenia.mobile.feature.home.data

import com.dalbenia.mobile.feature.home.state.ClusterMock
import com.dalbenia.mobile.feature.home.state.ClusterStatus
import com.dalbenia.mobile.feature.home.state.RutaMockData

/**
 * Clusters reproducibles de la ruta.
 */
val RUTA_MOCK = RutaMockData(
    routeLabel = "Productividad AEC con IA generativa",
    clusters = listOf(
        ClusterMock("c1", "Fundamentos de IA aplicada al sector AEC", "Comprensión estratégica de la IA en proyectos AEC.", 5, 5, ClusterStatus.Done, listOf(
            "Diferenciar IA, ML y deep learning con criterio profesional.",
            "Reconocer subcampos clave (ML, visión, NLP) y dónde aplicarlos en AEC.",
            "Distinguir IA predictiva y generativa para elegir la herramienta adecuada.",
            "Identificar tareas AEC mejorables con IA usando el marco PSPP.",
            "Evaluar riesgos, sesgos y buenas prácticas de IA generativa.",
        )),
        ClusterMock("c2", "Prompt engineering y asistentes generativos profesionales", "Dominio operativo de los asistentes IA generativos.", 2, 5, ClusterStatus.Active, listOf(
            "Comparar ChatGPT, Claude, Gemini y DeepSeek para elegir el mejor por caso.",
            "Aplicar prompt engineering avanzado para respuestas técnicas reutilizables.",
            "Crear GPTs personalizados para usos recurrentes en oficina técnica.",
            "Diseñar prompts para correos, copys y comunicación profesional.",
            "Producir contenido audiovisual con IA para presentaciones y entregables.",
        )),
        ClusterMock("c3", "IA para gestión y control de proyectos AEC", "Gestión asistida por IA en proyectos AEC.", 0, 5, ClusterStatus.Available, listOf(
            "Aplicar IA bajo enfoque PMI para planes, cronogramas y matrices de riesgo.",
            "Automatizar entregables de gestión con PMI Infinity.",
            "Crear un GPT 'Gestor IA' para seguimiento y control de proyectos.",
            "Automatizar reportes de avance y dashboards narrativos.",
        )),
        ClusterMock("c4", "IA para gestión y extracción de información AEC", "Gestión documental e informacional con IA.", 0, 5, ClusterStatus.Available, listOf(
            "Extraer información desde correos, drives, planos y reportes.",
            "Gestionar hojas de cálculo en Workspace y Excel con IA.",
            "Organizar conocimiento técnico en repositorios estructurados.",
            "Sintetizar grandes volúmenes en resúmenes accionables.",
        )),
        ClusterMock("c5", "Automatización de flujos y entregables con IA", "Orquestar IA generativa de extremo a extremo en el flujo AEC.", 0, 5, ClusterStatus.Locked, listOf(
            "Encadenar asistentes y herramientas en flujos repetibles.",
            "Estandarizar plantillas y entregables asistidos por IA.",
            "Medir el impacto de la IA en productividad del equipo.",
        )),
    ),
)
