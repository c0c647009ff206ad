/*
 * Converts the CV extraction response into the domain CvExtraction by rebuilding each section of
 * the nested `extraction` object as its domain counterpart. Every list is mapped element by
 * element in response order, and the mentioned tools are kept as given. The parse metadata comes
 * from the response's top-level `meta`, not from `extraction`.
 */
package com.dalbenia.mobile.data.mapper

import com.dalbenia.mobile.domain.model.CvDomainAffinity
import com.dalbenia.mobile.domain.model.CvExtraction
import com.dalbenia.mobile.domain.model.CvInferredSkill
import com.dalbenia.mobile.domain.model.CvParseMeta
import com.dalbenia.mobile.domain.model.CvPersonal
import com.dalbenia.mobile.domain.model.CvProfessional
import com.dalbenia.mobile.domain.model.CvSkills
import com.dalbenia.mobile.domain.model.CvSummary
import com.dalbenia.mobile.domain.model.CvTool
import com.dalbenia.mobile.domain.model.CvTools
import com.dalbenia.mobile.network.dto.cv.CvExtractionResponseDto

/** Maps the backend `CvExtractionResponse` to the domain [CvExtraction]. */
fun CvExtractionResponseDto.toDomain(): CvExtraction = CvExtraction(
    personal = CvPersonal(fullName = extraction.personal.fullName),
    professional = CvProfessional(
        currentRole = extraction.professional.currentRole,
        yearsOfExperience = extraction.professional.yearsOfExperience,
        seniorityLevel = extraction.professional.seniorityLevel,
        sector = extraction.professional.sector,
    ),
    tools = CvTools(
        primary = extraction.tools.primary.map { CvTool(it.name, it.slug, it.level) },
        secondary = extraction.tools.secondary.map { CvTool(it.name, it.slug, it.level) },
        mentioned = extraction.tools.mentioned,
    ),
    skills = CvSkills(
        inferred = extraction.skills.inferred.map {
            // Every inferred skill is kept with its own confidence and reason, since no filter is
            // applied here, so low-confidence entries reach the domain model as well.
            CvInferredSkill(it.name, it.slug, it.confidence, it.reason)
        },
    ),
    summary = CvSummary(
        profileType = extraction.summary.profileType,
        niche = extraction.summary.niche,
        identity = extraction.summary.identity,
        strengths = extraction.summary.strengths,
        growthAreas = extraction.summary.growthAreas,
        recommendedGoal = extraction.summary.recommendedGoal,
        confidence = extraction.summary.confidence,
        greeting = extraction.summary.greeting,
    ),
    domainAffinity = extraction.domainAffinity.map {
        // The overall affinity is copied alongside its tool, skill and experience signals. The
        // mapper neither recomputes affinity from those signals nor checks it against them.
        CvDomainAffinity(
            domainName = it.domainName,
            domainSlug = it.domainSlug,
            domainIcon = it.domainIcon,
            affinity = it.affinity,
            toolSignal = it.toolSignal,
            skillSignal = it.skillSignal,
            experienceSignal = it.experienceSignal,
        )
    },
    meta = CvParseMeta(
        fileType = meta.fileType,
        pageCount = meta.pageCount,
        wordCount = meta.wordCount,
        charCount = meta.charCount,
    ),
)
