/*
 * Groups the parsed CV sections, the per-domain affinity list and the parse metadata into one
 * value.
 */
package com.dalbenia.mobile.domain.model

data class CvExtraction(
    val personal: CvPersonal,
    val professional: CvProfessional,
    val tools: CvTools,
    val skills: CvSkills,
    val summary: CvSummary,
    val domainAffinity: List<CvDomainAffinity>,
    val meta: CvParseMeta
)
