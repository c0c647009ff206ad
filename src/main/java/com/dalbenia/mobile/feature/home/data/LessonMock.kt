/*
 * Builds fixed sample lessons for a module, plus the detail view for any lesson. lessonsForModule
 * derives three lessons whose ids and lock and completion flags come from the module. lessonDetail
 * copies a lesson's id, title and duration and attaches the shared material and video lists, so
 * every lesson shows the same materials and videos.
 */
package com.dalbenia.mobile.feature.home.data

import com.dalbenia.mobile.domain.model.LessonDetail
import com.dalbenia.mobile.domain.model.LessonMaterial
import com.dalbenia.mobile.domain.model.LessonVideo
import com.dalbenia.mobile.domain.model.MaterialType
import com.dalbenia.mobile.domain.model.SummitLesson
import com.dalbenia.mobile.domain.model.SummitModule

/**
 * Temario reproducible para los módulos: 3 lecciones por módulo, con el MISMO
 * set de Materiales y Videos.
 */
object LessonMock {

    /**
     * If module.answered is true, lessons 1 and 2 are completed and lesson 3 is open but not
     * completed. Otherwise no lesson is completed and lesson 3 is locked.
     */
    fun lessonsForModule(module: SummitModule): List<SummitLesson> {
        val titles = listOf(
            "Lección 1: ¿Qué es la IA y por qué es clave en AEC?",
            "Lección 2: Historia y evolución de la IA en AEC",
            "Lección 3: Aplicaciones actuales de IA en AEC",
        )
        // Durations are in seconds and line up with titles by index, e.g. 28 * 60 = 1680. Both
        // lists must keep the same length, or durations[index] throws.
        val durations = listOf(28 * 60, 27 * 60, 12 * 60)
        return titles.mapIndexed { index, title ->
            val last = index == titles.lastIndex
            // Ids combine module id and position, e.g. module "c2" gives "c2-l1" to "c2-l3".
            SummitLesson(
                id = "${module.id}-l${index + 1}",
                moduleId = module.id,
                position = index + 1,
                title = title,
                durationSeconds = durations[index],
                locked = last && !module.answered,
                completed = module.answered && !last,
            )
        }
    }

    /**
     * The summary uses the text after the first ": ", or the whole title if there is none. ifBlank
     * covers a title ending in ": ".
     */
    fun lessonDetail(lesson: SummitLesson): LessonDetail = LessonDetail(
        id = lesson.id,
        moduleId = lesson.moduleId,
        title = lesson.title,
        mediaLabel = "\"Ingeniería Moderna te la contamos nosotros\"",
        durationSeconds = lesson.durationSeconds,
        summary = "En esta lección aprenderás ${lesson.title.substringAfter(": ").ifBlank { lesson.title }}. " +
                "Revisa el video completo y complementa con los materiales descargables de la pestaña Materiales.",
        keyPoints = listOf("Contexto y relevancia en el sector AEC", "Conceptos aplicados con ejemplos reales", "Ejercicio práctico al final"),
        materials = MATERIALS,
        videos = VIDEOS,
    )

    private val MATERIALS = listOf(
        LessonMaterial("m1", "Recursos Sesión 1", "Recursos y Descargables.", MaterialType.Resource, null),
        LessonMaterial("m2", "Recursos Sesión 2", "Plantillas y archivos de práctica.", MaterialType.Template, null),
        LessonMaterial("m3", "Guía de Estudio", "Manual complementario del módulo.", MaterialType.Guide, null),
    )

    /**
     * Durations are in seconds, e.g. 10 * 60 + 36 = 636.
     */
    private val VIDEOS = listOf(
        LessonVideo("v1", "¿Qué es la IA y cómo aplicarla correctamente?", 10 * 60 + 36, true),
        LessonVideo("v2", "Creación de Prompting efectivo para Investigación", 9 * 60 + 35, true),
        LessonVideo("v3", "Creación de tu primer OnePage con IA", 10 * 60 + 31, true),
        LessonVideo("v4", "Conociendo la diferencia entre Gemini, Claude y GPT", 7 * 60 + 45, true),
    )

}
