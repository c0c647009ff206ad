package com.dalbenia.mobile.domain.repository

/**
 * Logiciel pratique avec son niveau de maitrise.
 */
data class CvFlowToolInput(
    val slug: String,
    val proficiency: String = "",
)
