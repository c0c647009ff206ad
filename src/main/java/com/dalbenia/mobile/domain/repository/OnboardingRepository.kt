package com.dalbenia.mobile.domain.repository

import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.domain.error.AppError
import com.dalbenia.mobile.domain.model.CvExtraction
import com.dalbenia.mobile.domain.model.LearningRoute

/**
 * Operaciones de onboarding: estado, rutas recomendadas, flujos rápido, CV y
 * summit, y selección de rutas.
 */
interface OnboardingRepository {
    suspend fun fetchStatus(): AppResult<OnboardingStatus, AppError>
    suspend fun fetchRecommendedRoutes(): AppResult<List<LearningRoute>, AppError>

    /** Extrae los datos de un CV subido. */
    suspend fun extractCv(bytes: ByteArray, fileName: String, mimeType: String): AppResult<CvExtraction, AppError>
    /**
     * previewRoles and submitQuick take the same QuickFlowInput, so one input serves both.
     */
    suspend fun previewRoles(input: QuickFlowInput): AppResult<List<RolePreview>, AppError>
    suspend fun submitQuick(input: QuickFlowInput): AppResult<OnboardingResult, AppError>
    suspend fun submitCv(input: CvFlowInput): AppResult<OnboardingResult, AppError>
    /**
     * submitSummit and selectRoutes return Unit on success; only failure carries data.
     */
    suspend fun submitSummit(input: SummitOnboardingInput): AppResult<Unit, AppError>
    /**
     * routeIds is a list, so several routes are selected in one call.
     */
    suspend fun selectRoutes(routeIds: List<String>): AppResult<Unit, AppError>
}
