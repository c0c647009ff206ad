/*
 * Turns onboarding inputs into request DTOs and makes the calls inside networkResult, so every
 * method returns an AppResult. Each method copies its domain input field by field into a DTO and
 * makes its call. It keeps only the part of the reply the domain needs, or just success or
 * failure. Recommended routes take two calls, joined by route id: the catalog first, then the
 * recommendations.
 */
package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.data.mapper.networkResult
import com.dalbenia.mobile.data.mapper.toDomain
import com.dalbenia.mobile.domain.model.Difficulty
import com.dalbenia.mobile.domain.model.LearningRoute
import com.dalbenia.mobile.domain.repository.CvFlowInput
import com.dalbenia.mobile.domain.repository.OnboardingRepository
import com.dalbenia.mobile.domain.repository.OnboardingResult
import com.dalbenia.mobile.domain.repository.OnboardingStatus
import com.dalbenia.mobile.domain.repository.QuickFlowInput
import com.dalbenia.mobile.domain.repository.RolePreview
import com.dalbenia.mobile.domain.repository.SummitOnboardingInput
import com.dalbenia.mobile.network.api.CatalogApi
import com.dalbenia.mobile.network.api.CvEngineApi
import com.dalbenia.mobile.network.api.CvFlowDomainAffinityDto
import com.dalbenia.mobile.network.api.CvFlowRequestDto
import com.dalbenia.mobile.network.api.CvFlowToolDto
import com.dalbenia.mobile.network.api.OnboardingApi
import com.dalbenia.mobile.network.api.PreviewRolesRequestDto
import com.dalbenia.mobile.network.api.QuickFlowRequestDto
import com.dalbenia.mobile.network.api.SummitAnswerDto
import com.dalbenia.mobile.network.api.SummitDataDto
import com.dalbenia.mobile.network.api.SummitDeviceDto
import com.dalbenia.mobile.network.api.SummitOnboardingRequestDto
import com.dalbenia.mobile.network.api.SummitSelectionDto

/**
 * [OnboardingRepository] backed by [OnboardingApi] (the flows and the chosen routes), [CvEngineApi]
 * (the CV's extraction) and [CatalogApi] (the full description of a recommended route).
 */
class OnboardingRepositoryImpl(
    private val onboardingApi: OnboardingApi,
    private val cvEngineApi: CvEngineApi,
    private val catalogApi: CatalogApi,
) : OnboardingRepository {

    /**
     * Of the status, only the completion flag and the active route ids are kept.
     */
    override suspend fun fetchStatus() = networkResult {
        onboardingApi.fetchStatus().data.let { OnboardingStatus(it.isCompleted, it.activeRouteIds) }
    }

    /**
     * The recommended routes in the server's order, each described by its catalog entry; a route
     * the catalog doesn't list keeps what the recommendation says of it.
     */
    override suspend fun fetchRecommendedRoutes() = networkResult {
        // The catalog is indexed by id so each recommended route finds its entry in one lookup; if
        // two entries share an id, associateBy keeps the later one.
        val catalog = catalogApi.listLearningRoutes().data.associateBy { it.id }
        // Example: route r1 recommended with isAiPrimary true and listed in the catalog yields the
        // catalog's description of r1 with isAiPrimary true. If r1 is missing from the catalog,
        // the route is built from the recommendation's own name, slug, description and difficulty,
        // with empty, null or zero values elsewhere.
        onboardingApi.fetchRoutes().data.map { r ->
            catalog[r.id]?.toDomain()?.copy(isAiPrimary = r.isAiPrimary)
                ?: LearningRoute(r.id, "", r.name, r.slug, r.description, Difficulty.fromRaw(r.difficulty), null, 0, 0, 0, r.isAiPrimary)
        }
    }

    /**
     * The CV's bytes, file name and MIME type go to the extraction call unchanged, and the reply's
     * data is mapped to the domain model.
     */
    override suspend fun extractCv(bytes: ByteArray, fileName: String, mimeType: String) = networkResult {
        cvEngineApi.extractSync(bytes, fileName, mimeType).data.toDomain()
    }

    override suspend fun previewRoles(input: QuickFlowInput) = networkResult {
        // The preview carries the quick flow's answers except the learning style, which only
        // submitQuick sends.
        val request = with(input) { PreviewRolesRequestDto(experienceLevel, objective, specialty, identity, projectTypes, tools) }
        onboardingApi.previewRoles(request).data.roles.map { RolePreview(it.name, it.slug, it.score, it.description) }
    }

    override suspend fun submitQuick(input: QuickFlowInput) = networkResult {
        val request = with(input) {
            QuickFlowRequestDto(experienceLevel, objective, specialty, identity, projectTypes, tools, learningStyle)
        }
        // The reply's recommended route ids and next step become the result as they are.
        onboardingApi.submitQuick(request).data.let { OnboardingResult(it.recommendedRouteIds, it.nextStep) }
    }

    /** The routes the CV flow recommends become the result's route ids; it names no next step. */
    override suspend fun submitCv(input: CvFlowInput) = networkResult {
        // Tools and domain affinities are copied into their own DTO types; every other field
        // passes through unchanged.
        val request = with(input) {
            CvFlowRequestDto(
                objective = objective,
                tools = tools.map { CvFlowToolDto(it.slug, it.proficiency) },
                experienceLevel = experienceLevel,
                yearsOfExperience = yearsOfExperience,
                identity = identity,
                sector = sector,
                domainAffinity = domainAffinity.map { CvFlowDomainAffinityDto(it.domainName, it.affinity) },
                growthAreas = growthAreas,
                strengths = strengths,
                profileType = profileType,
                selectedRouteIds = selectedRouteIds,
            )
        }
        // Each route in the reply contributes only its routeId, in the order of the reply.
        OnboardingResult(onboardingApi.submitCv(request).data.routes.map { it.routeId }, nextStep = "")
    }

    override suspend fun submitSummit(input: SummitOnboardingInput) = networkResult {
        // Each answer and each of its options is copied into its DTO, keeping every option's
        // selected flag.
        val answers = input.answers.map { a ->
            SummitAnswerDto(a.questionId, a.questionLabel, a.type, a.selections.map { SummitSelectionDto(it.value, it.label, it.selected) })
        }
        // The answers travel under data with the flow's version and name. Platform, device model,
        // OS version and app version travel under device.
        onboardingApi.submitSummit(
            SummitOnboardingRequestDto(
                data = SummitDataDto(input.version, input.flow, answers),
                device = SummitDeviceDto(input.platform, input.deviceModel, input.osVersion, input.appVersion),
            ),
        )
        // The reply is dropped, so the result says only whether the call succeeded.
        Unit
    }

    override suspend fun selectRoutes(routeIds: List<String>) = networkResult {
        onboardingApi.selectRoutes(routeIds)
        // As with submitSummit, only success or failure of saving the chosen routes reaches the
        // caller.
        Unit
    }
}
