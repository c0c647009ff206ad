package com.dalbenia.mobile.domain.repository

/** Domaine avec son affinite. */
data class CvFlowDomainInput(
    val domainName: String,
    val affinity: Double,
)
