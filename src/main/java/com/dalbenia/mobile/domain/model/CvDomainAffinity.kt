/*
 * An affinity score for one domain, with separate tool, skill and experience signals.
 */
package com.dalbenia.mobile.domain.model

data class CvDomainAffinity(
    val domainName: String,
    val domainSlug: String,
    val domainIcon: String,
    val affinity: Double,
    val toolSignal: Double,
    val skillSignal: Double,
    val experienceSignal: Double
)
