/*
 * Holds everything the route tab draws as one immutable snapshot. It covers the route list with
 * its loading and failure flags, the courses of the open route, the open course's detail, the
 * active quiz module with its submit flag, the selected lesson's detail and the videos sheet. The
 * module totals, percent and active block are derived once per instance from blocks.
 */
package com.dalbenia.mobile.feature.home

import com.dalbenia.mobile.domain.model.LessonDetail
import com.dalbenia.mobile.domain.model.SummitBlock
import com.dalbenia.mobile.domain.model.SummitBlockDetail
import com.dalbenia.mobile.domain.model.SummitLesson
import com.dalbenia.mobile.domain.model.SummitModule
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf

data class RutaUiState(
    val loading: Boolean = true,
    val failed: Boolean = false,
    val blocks: ImmutableList<SummitBlock> = persistentListOf(),
    val routeCoursesOpen: Boolean = false,
    val routeCoursesLoading: Boolean = false,
    val routeTitle: String = "",
    val routeCourses: ImmutableList<SummitBlock> = persistentListOf(),
    val detailOpen: Boolean = false,
    val detailLoading: Boolean = false,
    val detail: SummitBlockDetail? = null,
    val quizModule: SummitModule? = null,
    val submitting: Boolean = false,
    val lessonDetailOpen: Boolean = false,
    val selectedLesson: SummitLesson? = null,
    val lessonDetail: LessonDetail? = null,
    val videosSheetOpen: Boolean = false,
    val courseAccess: Boolean = false,
) {
    /**
     * These body properties are recomputed from blocks on every construction, including each copy,
     * so they never disagree with the list they came from.
     */
    val totalModules: Int = blocks.sumOf { it.totalModules }
    val completedModules: Int = blocks.sumOf { it.completedModules }
    /**
     * Integer division truncates, so 2 of 3 modules gives 200 / 3 = 66. With no modules the result
     * is 0, not a division by zero.
     */
    val overallPercent: Int = if (totalModules > 0) (completedModules * 100) / totalModules else 0
    /**
     * Null when blocks is empty or every block reports isDone.
     */
    val activeBlockId: String? = blocks.firstOrNull { !it.isDone }?.id
}
