/*
 * Drives the route tab. The UI sends RutaIntent values to onIntent, which changes one
 * MutableStateFlow of RutaUiState, and a quiz answer that reaches full progress also emits a
 * one-shot effect through a buffered channel. CatalogRepository supplies the route list, route
 * trees and capsules, and SummitRepository takes quiz answers; private extensions at the end map
 * them to Summit models. The tree fetched when a route opens is cached in selectedTree and read
 * synchronously by openBlock, so a course opens only after its route's tree has loaded.
 * openRouteSlug lets late responses for other routes be dropped and lets Refresh re-fetch the open
 * route.
 */
package com.dalbenia.mobile.feature.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.common.KmpLogger
import com.dalbenia.mobile.domain.error.isTerminalAuth
import com.dalbenia.mobile.domain.error.retryTransient
import com.dalbenia.mobile.domain.model.LearningRoute
import com.dalbenia.mobile.domain.model.LessonDetail
import com.dalbenia.mobile.domain.model.LessonVideo
import com.dalbenia.mobile.domain.model.RouteCapsule
import com.dalbenia.mobile.domain.model.RouteCluster
import com.dalbenia.mobile.domain.model.RouteModule
import com.dalbenia.mobile.domain.model.RouteTree
import com.dalbenia.mobile.domain.model.SummitBlock
import com.dalbenia.mobile.domain.model.SummitBlockDetail
import com.dalbenia.mobile.domain.model.SummitLesson
import com.dalbenia.mobile.domain.model.SummitModule
import com.dalbenia.mobile.domain.repository.AuthRepository
import com.dalbenia.mobile.domain.repository.CapsuleDetail
import com.dalbenia.mobile.domain.repository.CatalogRepository
import com.dalbenia.mobile.domain.repository.SummitRepository
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Orquesta la pestaña Ruta (ruta de aprendizaje): listado de
 * rutas, desglose por cursos y el detalle del curso con sus lecciones.
 * Reintento manual por [RutaIntent.Refresh].
 *
 * **Anti-flicker**: los datos ya cargados se refrescan en silencio, no se vacían al
 * re-consultar.
 */
class RutaViewModel(
    private val catalog: CatalogRepository,
    private val summit: SummitRepository,
    authRepository: AuthRepository,
    private val logger: KmpLogger,
) : ViewModel() {

    /**
     * All writes go through update with copy, so concurrent coroutines changing different fields
     * do not overwrite each other.
     */
    private val _state = MutableStateFlow(RutaUiState())
    val state: StateFlow<RutaUiState> = _state.asStateFlow()
    /**
     * Effects sent while nothing collects wait in the buffer, and receiveAsFlow hands each effect
     * to a single collector.
     */
    private val _sideEffects = Channel<RutaSideEffect>(Channel.BUFFERED)
    val sideEffects: Flow<RutaSideEffect> = _sideEffects.receiveAsFlow()

    /** Árbol de la ruta abierta; alimenta el detalle del curso. */
    private var selectedTree: RouteTree? = null

    /** Slug de la ruta abierta; se re-consulta en [RutaIntent.Refresh]. */
    private var openRouteSlug: String? = null

    /**
     * Example: ids A then A cause nothing, A then B reloads, and B then null (sign-out) does not
     * reload because only non-null ids trigger it.
     */
    init {
        // Recarga solo por un cambio real de usuario con sesión, no por la re-emisión
        // inicial.
        authRepository.currentUser
            .map { it?.id }
            .distinctUntilChanged()
            .drop(1)
            .onEach { id -> if (id != null) loadRoutes() }
            .launchIn(viewModelScope)
    }

    /**
     * Close intents only flip visibility flags and keep the loaded data. After CloseRoute,
     * routeCoursesOpen is false, so a later Refresh skips refetchOpenRoute.
     */
    fun onIntent(intent: RutaIntent) {
        when (intent) {
            RutaIntent.Load -> loadRoutes()
            RutaIntent.Refresh -> {
                loadRoutes()
                // Re-sincroniza la ruta abierta con el árbol vigente.
                if (_state.value.routeCoursesOpen) {
                    // Runs in parallel with loadRoutes; the two coroutines write disjoint fields
                    // (blocks and flags versus routeTitle, routeCourses and detail).
                    openRouteSlug?.let(::refetchOpenRoute)
                }
            }
            is RutaIntent.OpenRoute -> openRoute(intent.slug)
            RutaIntent.CloseRoute -> _state.update { it.copy(routeCoursesOpen = false) }
            is RutaIntent.OpenBlock -> openBlock(intent.slug)
            RutaIntent.CloseBlock -> _state.update { it.copy(detailOpen = false) }
            is RutaIntent.OpenQuiz -> _state.update { it.copy(quizModule = intent.module) }
            RutaIntent.CloseQuiz -> _state.update { it.copy(quizModule = null) }
            is RutaIntent.SubmitAnswer -> submitAnswer(intent)
            is RutaIntent.OpenLesson -> openLesson(intent.lesson)
            RutaIntent.CloseLesson -> _state.update { it.copy(lessonDetailOpen = false) }
            RutaIntent.OpenVideosSheet -> _state.update { it.copy(videosSheetOpen = true) }
            RutaIntent.CloseVideosSheet -> _state.update { it.copy(videosSheetOpen = false) }
        }
    }

    private fun loadRoutes() {
        // The loading flag is raised only while the list is empty, so a reload over existing
        // routes leaves loading false.
        if (_state.value.blocks.isEmpty()) _state.update { it.copy(loading = true) }
        viewModelScope.launch {
            // Runs on viewModelScope, so the call is cancelled when the ViewModel is cleared.
            when (val result = retryTransient { catalog.listLearningRoutes() }) {
                is AppResult.Success -> _state.update {
                    it.copy(
                        loading = false,
                        failed = false,
                        blocks = result.data.mapIndexed { i, r -> r.toBlock(i + 1) }.toImmutableList(),
                    )
                }

                is AppResult.Failure -> {
                    logger.warn("No se pudieron cargar las rutas: ${result.error}", tag = TAG)
                    // Sesión terminal: no se muestra el estado de error.
                    _state.update {
                        // loading is cleared either way and blocks keep their previous value, so a
                        // failed refresh still shows the old list.
                        it.copy(loading = false, failed = !result.error.isTerminalAuth())
                    }
                }
            }
        }
    }

    private fun openRoute(slug: String) {
        // Set before launching so the check after the fetch can spot a newer selection. Example:
        // open A, then B; if A's tree arrives last, openRouteSlug is B and A's result is ignored.
        openRouteSlug = slug
        _state.update {
            // routeTitle and routeCourses are not cleared here; the previous values stay in state
            // until the new tree arrives.
            it.copy(routeCoursesOpen = true, routeCoursesLoading = true)
        }
        viewModelScope.launch {
            val result = retryTransient { catalog.getRouteTree(slug) }
            if (openRouteSlug != slug) return@launch
            when (result) {
                is AppResult.Success -> {
                    // Only the tree of the still-selected route is cached, keeping openBlock
                    // consistent with the courses shown.
                    selectedTree = result.data
                    _state.update {
                        it.copy(
                            routeCoursesLoading = false,
                            routeTitle = result.data.route.name,
                            routeCourses = result.data.clusters.map { c -> c.toBlock() }
                                .toImmutableList(),
                        )
                    }
                }

                is AppResult.Failure -> {
                    logger.warn("No se pudo cargar la ruta ($slug): ${result.error}", tag = TAG)
                    // No failure flag exists for this sheet; only the spinner stops, and
                    // selectedTree keeps whatever it held.
                    _state.update { it.copy(routeCoursesLoading = false) }
                }
            }
        }
    }

    /** Re-consulta la ruta abierta en silencio; conserva el curso abierto. */
    private fun refetchOpenRoute(slug: String) {
        viewModelScope.launch {
            // No loading flags are touched, so the sheet keeps showing its current content while
            // this runs.
            when (val result = retryTransient { catalog.getRouteTree(slug) }) {
                is AppResult.Success -> {
                    selectedTree = result.data
                    val detailClusterId = _state.value.detail?.id
                    // An open detail is rebuilt from the new tree by cluster id and becomes null
                    // if that cluster is gone. A closed detail is kept unchanged.
                    val refreshedDetail = if (_state.value.detailOpen) {
                        result.data.clusters.find { it.id == detailClusterId }?.toDetail()
                    } else {
                        _state.value.detail
                    }
                    _state.update { state ->
                        state.copy(
                            routeTitle = result.data.route.name,
                            routeCourses = result.data.clusters.map { c -> c.toBlock() }
                                .toImmutableList(),
                            detail = refreshedDetail,
                        )
                    }
                }

                is AppResult.Failure -> logger.warn(
                    "No se pudo re-consultar la ruta ($slug): ${result.error}",
                    tag = TAG,
                )
            }
        }
    }

    private fun openBlock(clusterId: String) {
        // Reads only the cached tree, with no network call; a missing tree or an unknown id logs
        // and leaves state untouched.
        val cluster = selectedTree?.clusters?.firstOrNull { it.id == clusterId }
        if (cluster == null) {
            logger.warn("Curso fuera del árbol cargado: $clusterId", tag = TAG)
            return
        }
        _state.update {
            // detailLoading is false because the detail is built synchronously from the cached
            // cluster.
            it.copy(detailOpen = true, detailLoading = false, detail = cluster.toDetail())
        }
    }

    private fun openLesson(lesson: SummitLesson) {
        _state.update {
            it.copy(
                lessonDetailOpen = true,
                selectedLesson = lesson,
                // Render inmediato con el resumen mientras carga la cápsula completa.
                lessonDetail = lesson.toMinimalDetail(),
            )
        }
        // La cápsula completa falla en silencio: se conserva el resumen mínimo.
        viewModelScope.launch {
            // Unlike the route calls, this fetch is not wrapped in retryTransient.
            when (val result = catalog.getCapsule(lesson.id)) {
                is AppResult.Success -> _state.update {
                    // Drops stale results: open lesson X, then Y; if X's capsule arrives later,
                    // selectedLesson is Y and state is returned unchanged.
                    if (it.selectedLesson?.id != lesson.id) it
                    else it.copy(lessonDetail = result.data.toLessonDetail(lesson))
                }
                is AppResult.Failure -> logger.warn(
                    "No se pudo cargar la cápsula (${lesson.id}): ${result.error}",
                    tag = TAG,
                )
            }
        }
    }

    private fun submitAnswer(intent: RutaIntent.SubmitAnswer) {
        // The sheet stays open on its feedback until "Continuar"; submitting holds the send button.
        _state.update { it.copy(submitting = true) }
        viewModelScope.launch {
            val result = summit.submitQuiz(intent.questionId, intent.answer)
            _state.update { it.copy(submitting = false) }
            when (result) {
                is AppResult.Success ->
                    if (result.data.progress >= 100) _sideEffects.send(RutaSideEffect.ClusterCompleted(result.data.blockId))
                is AppResult.Failure -> logger.warn("No se pudo enviar la respuesta (${intent.questionId}): ${result.error}", tag = TAG)
            }
        }
    }

    private companion object {
        /**
         * Tag passed to every logger.warn call in this ViewModel.
         */
        const val TAG = "RutaViewModel"
    }
}

/**
 * Route entries carry zero progress and zero completed modules, with totalModules taken from
 * totalClusters, so overallPercent computed from them is always 0.
 */
private fun LearningRoute.toBlock(pos: Int) = SummitBlock(
    id = slug,
    title = name,
    description = description,
    date = "",
    position = pos,
    progress = 0,
    completedModules = 0,
    totalModules = totalClusters,
)

private fun RouteCluster.toBlock() = SummitBlock(
    id = id,
    title = name,
    description = descriptionShort.ifBlank { "${modules.sumOf { it.capsules.size }} cápsulas" },
    date = "",
    position = position,
    progress = 0,
    completedModules = 0,
    totalModules = modules.size,
)

private fun RouteCluster.toDetail() = SummitBlockDetail(
    id = id,
    title = name,
    description = descriptionShort,
    generalDescription = description.ifBlank { descriptionShort },
    date = "",
    modules = modules.map { it.toModule() },
)

private fun RouteModule.toModule() = SummitModule(
    id = id,
    n = position.toString().padStart(2, '0'),
    title = name,
    description = description,
    position = position,
    answered = false,
    question = null,
    lessons = capsules.map { it.toLesson(id) },
)

/**
 * completed is always false and locked is copied from the capsule.
 */
private fun RouteCapsule.toLesson(moduleId: String) = SummitLesson(
    id = id,
    moduleId = moduleId,
    position = position,
    title = title,
    durationSeconds = durationSeconds,
    locked = locked,
    completed = false,
    accessLevel = accessLevel,
)

/**
 * Title, moduleId and duration come from meta, not the capsule. mediaLabel holds at most 140
 * description characters, or "DALBENIA" when blank.
 */
private fun CapsuleDetail.toLessonDetail(meta: SummitLesson) = LessonDetail(
    id = capsule.id,
    moduleId = meta.moduleId,
    title = meta.title,
    mediaLabel = capsule.description.take(140).ifBlank { "DALBENIA" },
    durationSeconds = meta.durationSeconds,
    summary = capsule.description,
    keyPoints = skills.map { it.skillName },
    materials = emptyList(),
    // The capsule's one video, none when locked or without URL.
    videos = listOfNotNull(capsule.videoUrl?.takeIf { it.isNotBlank() && !locked }?.let { LessonVideo(it, meta.title, meta.durationSeconds, false) }),
    // null si la cápsula está bloqueada o no tiene URL.
    videoUrl = capsule.videoUrl?.takeIf { it.isNotBlank() && !locked },
    locked = locked,
)

/**
 * Placeholder shown until the full capsule loads: it has no summary, key points or videos and a
 * null videoUrl. It copies the lesson's locked flag and uses the same "DALBENIA" label the full
 * detail uses for a blank description.
 */
private fun SummitLesson.toMinimalDetail() = LessonDetail(
    id = id,
    moduleId = moduleId,
    title = title,
    mediaLabel = "DALBENIA",
    durationSeconds = durationSeconds,
    summary = "",
    keyPoints = emptyList(),
    materials = emptyList(),
    videos = emptyList(),
    videoUrl = null,
    locked = locked,
)
