package com.dalbenia.mobile.feature.home

import com.dalbenia.mobile.domain.model.LearningRoute
import com.dalbenia.mobile.domain.model.LessonDetail
import com.dalbenia.mobile.domain.model.RouteCapsule
import com.dalbenia.mobile.domain.model.RouteCluster
import com.dalbenia.mobile.domain.model.RouteModule
import com.dalbenia.mobile.domain.model.SummitBlock
import com.dalbenia.mobile.domain.model.SummitBlockDetail
import com.dalbenia.mobile.domain.model.SummitLesson
import com.dalbenia.mobile.domain.model.SummitModule
import com.dalbenia.mobile.domain.repository.CapsuleDetail

/**
 * Lesson counts are always zero here. totalModules takes the route's cluster count, and order is
 * the caller's position.
 */
private fun LearningRoute.toBlock(pos: Int) = SummitBlock(
    id = slug,
    title = name,
    subtitle = description,
    accentColorHex = "",
    order = pos,
    completedLessons = 0,
    totalLessons = 0,
    totalModules = totalClusters,
)

/**
 * A blank short description becomes a capsule count over all modules. For example, modules with 3
 * and 2 capsules give "5 cápsulas".
 */
private fun RouteCluster.toBlock() = SummitBlock(
    id = id,
    title = name,
    subtitle = descriptionShort.ifBlank { "${modules.sumOf { it.capsules.size }} cápsulas" },
    accentColorHex = "",
    order = position,
    completedLessons = 0,
    totalLessons = 0,
    totalModules = modules.size,
)

private fun RouteCluster.toDetail() = SummitBlockDetail(
    id = id,
    title = name,
    subtitle = descriptionShort,
    description = description.ifBlank { descriptionShort },
    accentColorHex = "",
    modules = modules.map { it.toModule() },
)

/**
 * Position is left-padded to two digits: 3 becomes "03", while 12 stays "12".
 */
private fun RouteModule.toModule() = SummitModule(
    id = id,
    number = position.toString().padStart(2, '0'),
    title = name,
    subtitle = description,
    order = position,
    isQuiz = false,
    quiz = null,
    lessons = capsules.map { it.toLesson(id) },
)

/**
 * Completion is always false from this mapping.
 */
private fun RouteCapsule.toLesson(moduleId: String) = SummitLesson(
    id = id,
    moduleId = moduleId,
    order = position,
    title = title,
    durationSeconds = durationSeconds,
    locked = locked,
    completed = false,
    accessLevel = accessLevel,
)

/**
 * Title, moduleId and duration come from meta, not the capsule. instructorName holds at most 140
 * description characters, or "DALBENIA" when blank.
 */
private fun CapsuleDetail.toLessonDetail(meta: SummitLesson) = LessonDetail(
    id = capsule.id,
    moduleId = meta.moduleId,
    title = meta.title,
    instructorName = capsule.description.take(140).ifBlank { "DALBENIA" },
    durationSeconds = meta.durationSeconds,
    description = capsule.description,
    learningPoints = skills.map { it.skillName },
    materials = emptyList(),
    relatedLessons = emptyList(),
    // null si la cápsula está bloqueada o no tiene URL.
    videoUrl = capsule.videoUrl?.takeIf { it.isNotBlank() && !locked },
    locked = locked,
)

/**
 * The fallback detail has no video, text or lists, but it keeps the lesson's locked flag.
 */
private fun SummitLesson.toMinimalDetail() = LessonDetail(
    id = id,
    moduleId = moduleId,
    title = title,
    instructorName = "DALBENIA",
    durationSeconds = durationSeconds,
    description = "",
    learningPoints = emptyList(),
    materials = emptyList(),
    relatedLessons = emptyList(),
    videoUrl = null,
    locked = locked,
)
